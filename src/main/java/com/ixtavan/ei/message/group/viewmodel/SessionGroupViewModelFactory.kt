/*
 * Lets ViewModelProvider build SessionGroupViewModel around the given repository, which it cannot
 * do without a factory.
 */
package com.ixtavan.ei.message.group.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ixtavan.ei.message.data.repo.ISessionGroupApiRepository

class SessionGroupViewModelFactory(private val sessionGroupApiRepository: ISessionGroupApiRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, and a new SessionGroupViewModel is returned for every request.
        return SessionGroupViewModel(sessionGroupApiRepository) as T
    }
}
