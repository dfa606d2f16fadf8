/*
 * Returns an AVCallViewModel over the given repository for any class requested. The unchecked cast
 * fails for any other ViewModel class.
 */
package com.ixtavan.ei.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.message.data.repo.AVCallApiRepository

class AVCallViewModelFactory(private val avCallApiRepository: AVCallApiRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AVCallViewModel(avCallApiRepository) as T
    }
}
