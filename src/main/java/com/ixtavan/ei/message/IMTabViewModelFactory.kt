/*
 * Builds a new IMTabViewModel with no arguments for any requested class, using an unchecked cast.
 */
package com.ixtavan.ei.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class IMTabViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return IMTabViewModel() as T
    }
}
