/*
 * Creates CustomServiceViewModel around its repository; create ignores modelClass and always casts
 * that one ViewModel to T.
 */
package com.ixtavan.ei.workbench.meeting.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ixtavan.ei.workbench.meeting.repo.ICustomServiceApiRepository

class CustomServiceViewModelFactory(private val customServiceApiRepository: ICustomServiceApiRepository) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return CustomServiceViewModel(customServiceApiRepository) as T
    }
}
