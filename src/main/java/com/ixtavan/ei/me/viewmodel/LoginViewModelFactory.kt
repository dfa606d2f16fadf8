/*
 * Returns a LoginViewModel over the given repository for any class requested. The unchecked cast
 * fails for any other ViewModel class.
 */
package com.ixtavan.ei.me.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.me.data.repo.IVerificationCodeRepository

class LoginViewModelFactory(private val repository: IVerificationCodeRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T = LoginViewModel(repository) as T
}
