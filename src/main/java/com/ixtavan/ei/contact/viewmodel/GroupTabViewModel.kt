/*
 * Exposes the group repository's getGroup Observable as getOwnedGroup, adding no operators, so
 * subscribing and disposing are left to the caller.
 */
package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.contact.data.repo.IGroupRepository
import com.ixtavan.ei.contact.data.vo.TeamResponseBean
import com.ixtavan.ei.library.mvvm.BaseViewModel
import io.reactivex.Observable

class GroupTabViewModel(private val teamRepository: IGroupRepository) : BaseViewModel() {

    fun getOwnedGroup(): Observable<TeamResponseBean> {
        return teamRepository.getGroup()
    }
}
