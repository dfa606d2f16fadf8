package com.netease.nim.demo.redpacket.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.data.repo.IBalanceRepo
import com.ixtavan.ei.message.data.repo.IRedPacketApiRepository

class RedPacketPayViewModelFactory(
    private val repository: IRedPacketApiRepository, private val balanceApi: IBalanceRepo
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is ignored, so use this factory only for RedPacketPayViewModel; both
        // repositories passed in are shared with the view model.
        return RedPacketPayViewModel(repository, balanceApi) as T
    }
}
