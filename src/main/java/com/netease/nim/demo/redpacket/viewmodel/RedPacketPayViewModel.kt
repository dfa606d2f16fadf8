package com.netease.nim.demo.redpacket.viewmodel

import com.ixtavan.ei.common.data.repo.IBalanceRepo
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.message.data.repo.IRedPacketApiRepository
import com.ixtavan.ei.message.data.vo.RedPacketCalculationRequest
import com.ixtavan.ei.message.data.vo.RedPacketCreateRequest

/**
 * Pairs the red packet API with the balance API so the pay screen can fetch fees, create packets
 * and check the balance from one view model.
 */
class RedPacketPayViewModel(
    private val redPacketApi: IRedPacketApiRepository, private val balanceApi: IBalanceRepo
) : BaseViewModel() {
    /**
     * Nothing is stored here; every call issues a fresh request through the repository.
     */
    fun calculation(bean: RedPacketCalculationRequest) = redPacketApi.calculation(bean)
    fun createRedPacket(bean: RedPacketCreateRequest) = redPacketApi.createRedPacket(bean)
    fun getBalance() = balanceApi.getBalance()
}
