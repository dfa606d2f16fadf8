package com.netease.nim.demo.redpacket.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.message.data.repo.IRedPacketApiRepository

class RedPacketCoverViewModelFactory(private val repository: IRedPacketApiRepository) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is ignored, so this factory must only be asked for RedPacketCoverViewModel;
        // any other class fails at the call site's cast.
        return RedPacketCoverViewModel(repository) as T
    }
}
