/*
 * Declares a group-search view model that holds an IGroupRepository and a DELAY constant of 500.
 */
package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.contact.data.repo.IGroupRepository
import com.ixtavan.ei.library.mvvm.BaseViewModel

class GroupSearchViewModel(private val teamRepository: IGroupRepository) : BaseViewModel() {

    companion object {
        const val DELAY = 500L
    }
}
