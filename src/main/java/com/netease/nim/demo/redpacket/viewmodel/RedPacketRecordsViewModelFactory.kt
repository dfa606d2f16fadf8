/*
 * Builds a RedPacketRecordsViewModel over the given repository for every request, whatever class
 * is asked for, so it suits only that view model.
 */
package com.netease.nim.demo.redpacket.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.message.data.repo.IRedPacketApiRepository

class RedPacketRecordsViewModelFactory(private val repository: IRedPacketApiRepository) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RedPacketRecordsViewModel(repository) as T
    }
}
