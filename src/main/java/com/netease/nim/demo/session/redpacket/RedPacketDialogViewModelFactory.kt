/*
 * Lets a ViewModelProvider build RedPacketDialogViewModel with the repository passed in here.
 */
package com.netease.nim.demo.session.redpacket

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.message.data.repo.IRedPacketApiRepository

class RedPacketDialogViewModelFactory(private val repository: IRedPacketApiRepository) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so each call builds a new model over the same repository.
        return RedPacketDialogViewModel(repository) as T
    }
}
