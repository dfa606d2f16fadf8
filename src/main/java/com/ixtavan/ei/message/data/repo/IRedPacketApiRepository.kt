/*
 * Declares the red-packet backend calls: limits, creating and checking packets, covers, payment
 * totals, sent and received records, grabbing, detail lookups and a calculation. Each call returns
 * one RxJava Observable of its result type.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.data.vo.RedPacketCover
import com.ixtavan.ei.message.data.vo.GetPaySumMoneyAndCount
import com.ixtavan.ei.message.data.vo.GetRedPacketRecordsRequest
import com.ixtavan.ei.message.data.vo.RedPacketCalculation
import com.ixtavan.ei.message.data.vo.RedPacketCalculationRequest
import com.ixtavan.ei.message.data.vo.RedPacketCheckStatusBean
import com.ixtavan.ei.message.data.vo.RedPacketCreateBean
import com.ixtavan.ei.message.data.vo.RedPacketCreateRequest
import com.ixtavan.ei.message.data.vo.RedPacketDetailData
import com.ixtavan.ei.message.data.vo.RedPacketGrabResult
import com.ixtavan.ei.message.data.vo.RedPacketInfo
import com.ixtavan.ei.message.data.vo.RedPacketInfoRequest
import com.ixtavan.ei.message.data.vo.RedPacketMaxInfo
import com.ixtavan.ei.message.data.vo.RedPacketPayRecords
import com.ixtavan.ei.message.data.vo.RedPacketReceivedRecords
import com.ixtavan.ei.message.data.vo.RedPacketRecordsExtra

import io.reactivex.Observable

interface IRedPacketApiRepository {

    /**
     * Takes no request, as do getRedPacketCovers, getPaySumMoneyAndCount and getGiftRecordExtra.
     */
    fun getMaxInfo(): Observable<RedPacketMaxInfo>

    fun createRedPacket(request: RedPacketCreateRequest): Observable<RedPacketCreateBean>

    /**
     * checkGiftStatus, getGiftInfoAndStatus, grabGift and both detail calls all take the same
     * RedPacketInfoRequest type.
     */
    fun checkGiftStatus(request: RedPacketInfoRequest): Observable<RedPacketCheckStatusBean>

    fun getRedPacketCovers(): Observable<List<RedPacketCover>>

    fun getPaySumMoneyAndCount(): Observable<GetPaySumMoneyAndCount>

    fun getGiftRecordExtra(): Observable<RedPacketRecordsExtra>

    /**
     * Shares GetRedPacketRecordsRequest with getPayGiftRecord, but this call emits received
     * records while getPayGiftRecord emits pay records.
     */
    fun getGiftRecord(request: GetRedPacketRecordsRequest): Observable<RedPacketReceivedRecords>

    fun getPayGiftRecord(request: GetRedPacketRecordsRequest): Observable<RedPacketPayRecords>

    fun getGiftInfoAndStatus(request: RedPacketInfoRequest): Observable<RedPacketInfo>

    fun grabGift(request: RedPacketInfoRequest): Observable<RedPacketGrabResult>

    /**
     * The p2p and team variants take the same request type and emit the same RedPacketDetailData,
     * so only the method chosen tells them apart.
     */
    fun getP2pGiftInfoDetails(request: RedPacketInfoRequest): Observable<RedPacketDetailData>

    fun getTeamGiftInfoDetails(request: RedPacketInfoRequest): Observable<RedPacketDetailData>

    fun calculation(request: RedPacketCalculationRequest): Observable<RedPacketCalculation>
}
