package com.ixtavan.ei.contact.viewmodel

import androidx.lifecycle.b0
import androidx.lifecycle.z

import com.ixtavan.ei.contact.data.repo.ICodeRepository

class ServiceTabViewModelFactory(private val groupRepository: ICodeRepository) :
        b0.b_2 {

    /**
     * Always builds a CodeTabViewModel over the given repository, whatever modelClass asks for.
     */
    override fun <T : z> create(modelClass: Class<T>): T {
        return CodeTabViewModel(groupRepository) as T
    }
}
