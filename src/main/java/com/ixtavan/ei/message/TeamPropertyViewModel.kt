/*
 * Forwards team member updates unchanged to the injected ITeamApiRepository and returns its
 * Observable, leaving subscription and threading to the caller.
 */
package com.ixtavan.ei.message

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.message.data.repo.ITeamApiRepository
import com.ixtavan.ei.message.data.vo.MemberUpdateRequest

import io.reactivex.Observable

class TeamPropertyViewModel(private val teamApiRepository: ITeamApiRepository) : BaseViewModel() {

    fun updateMemberInfo(request: MemberUpdateRequest): Observable<Any> = teamApiRepository.updateMemberInfo(request)
}
