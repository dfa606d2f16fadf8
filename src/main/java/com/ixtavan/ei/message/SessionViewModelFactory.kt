/*
 * Hands the injected ISessionApiRepository to a new SessionViewModel on each create call, and
 * modelClass is not consulted.
 */
package com.ixtavan.ei.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ixtavan.ei.message.data.repo.ISessionApiRepository

class SessionViewModelFactory(private val sessionApiRepository: ISessionApiRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return SessionViewModel(sessionApiRepository) as T
    }
}
