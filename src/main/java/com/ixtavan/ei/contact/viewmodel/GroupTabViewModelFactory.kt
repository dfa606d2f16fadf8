/*
 * Builds GroupTabViewModel instances for ViewModelProvider, each sharing the group repository
 * given to this factory.
 */
package com.ixtavan.ei.contact.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.contact.data.repo.IGroupRepository

class GroupTabViewModelFactory(private val groupRepository: IGroupRepository): ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is not consulted, and the result is cast unchecked to the requested type.
        return GroupTabViewModel(groupRepository) as T
    }
}
