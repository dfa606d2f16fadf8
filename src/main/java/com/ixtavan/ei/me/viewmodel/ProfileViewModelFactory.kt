/*
 * Returns a ProfileViewModel over the given repository for any class requested. The unchecked cast
 * fails for any other ViewModel class.
 */
package com.ixtavan.ei.me.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.me.data.repo.IProfileRepository

class ProfileViewModelFactory(private val repository: IProfileRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T = ProfileViewModel(repository) as T
}
