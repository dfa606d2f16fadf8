/*
 * Builds ContactTabViewModel instances for ViewModelProvider, handing each one the repository
 * given to this factory.
 */
package com.ixtavan.ei.contact.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.contact.data.repo.IFrequenterRepository

class ContactTabViewModelFactory(private val repository : IFrequenterRepository) : ViewModelProvider.Factory{
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is not consulted, and the result is cast unchecked to the requested type.
        return ContactTabViewModel(repository) as T
    }
}
