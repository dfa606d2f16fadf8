package com.netease.nim.demo.redpacket.viewmodel

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.message.data.repo.IRedPacketApiRepository

class RedPacketCoverViewModel(
    private val repo: IRedPacketApiRepository
) : BaseViewModel() {
    /**
     * Each call goes straight to the repository; this view model keeps no state or cache of
     * covers.
     */
    fun getRedPacketCovers() = repo.getRedPacketCovers()
}
