/*
 * ViewModel factory that builds a CodeTabViewModel from the injected code repository on each
 * create call and casts it to the requested type.
 */
package com.ixtavan.ei.contact.viewmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModel

import com.ixtavan.ei.contact.data.repo.ICodeRepository

class ServiceTabViewModelFactory(private val groupRepository: ICodeRepository) :
        ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CodeTabViewModel(groupRepository) as T
    }
}
