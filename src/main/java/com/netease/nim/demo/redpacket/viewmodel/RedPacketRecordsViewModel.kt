/*
 * Passes the four record requests of the red-packet screens straight to the repository, two for
 * received packets and two for sent ones. It sets no threads of its own, so callers pick
 * schedulers, as the fragments do with ioToMain.
 */
package com.netease.nim.demo.redpacket.viewmodel

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.message.data.repo.IRedPacketApiRepository
import com.ixtavan.ei.message.data.vo.GetPaySumMoneyAndCount
import com.ixtavan.ei.message.data.vo.GetRedPacketRecordsRequest
import com.ixtavan.ei.message.data.vo.RedPacketPayRecords
import com.ixtavan.ei.message.data.vo.RedPacketReceivedRecords
import com.ixtavan.ei.message.data.vo.RedPacketRecordsExtra
import io.reactivex.Observable

/**
 * The red-packet records: received ones with their totals, sent ones with theirs. Streams come
 * from the repository as they are.
 */
class RedPacketRecordsViewModel(private val redPacketApiRepository: IRedPacketApiRepository) : BaseViewModel() {

    /**
     * One page of received shares for the page and size in the request.
     */
    fun getGiftRecord(request: GetRedPacketRecordsRequest): Observable<RedPacketReceivedRecords> =
        redPacketApiRepository.getGiftRecord(request)

    /**
     * The summary the received tab shows: money plus the ouHuang and feiQiu counts.
     */
    fun getGiftRecordExtra(): Observable<RedPacketRecordsExtra> = redPacketApiRepository.getGiftRecordExtra()

    /**
     * One page of sent packets, same request shape as getGiftRecord.
     */
    fun getPayGiftRecord(request: GetRedPacketRecordsRequest): Observable<RedPacketPayRecords> =
        redPacketApiRepository.getPayGiftRecord(request)

    /**
     * The money and count the sent tab's header shows.
     */
    fun getPaySumMoneyAndCount(): Observable<GetPaySumMoneyAndCount> = redPacketApiRepository.getPaySumMoneyAndCount()
}
