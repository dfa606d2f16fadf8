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

import g.c.i_2

/**
 * Calls that name one red packet share RedPacketInfoRequest. GetMaxInfo, getRedPacketCovers,
 * getPaySumMoneyAndCount and getGiftRecordExtra take no arguments.
 */
interface IRedPacketApiRepository {

    fun getMaxInfo(): i_2<RedPacketMaxInfo>

    fun createRedPacket(request: RedPacketCreateRequest): i_2<RedPacketCreateBean>

    fun checkGiftStatus(request: RedPacketInfoRequest): i_2<RedPacketCheckStatusBean>

    fun getRedPacketCovers(): i_2<List<RedPacketCover>>

    fun getPaySumMoneyAndCount(): i_2<GetPaySumMoneyAndCount>

    fun getGiftRecordExtra(): i_2<RedPacketRecordsExtra>

    /**
     * Takes the same request type as getPayGiftRecord but returns RedPacketReceivedRecords, not
     * RedPacketPayRecords.
     */
    fun getGiftRecord(request: GetRedPacketRecordsRequest): i_2<RedPacketReceivedRecords>

    fun getPayGiftRecord(request: GetRedPacketRecordsRequest): i_2<RedPacketPayRecords>

    fun getGiftInfoAndStatus(request: RedPacketInfoRequest): i_2<RedPacketInfo>

    fun grabGift(request: RedPacketInfoRequest): i_2<RedPacketGrabResult>

    /**
     * P2p and team details share the request and result types and differ only in the method
     * called.
     */
    fun getP2pGiftInfoDetails(request: RedPacketInfoRequest): i_2<RedPacketDetailData>

    fun getTeamGiftInfoDetails(request: RedPacketInfoRequest): i_2<RedPacketDetailData>

    fun calculation(request: RedPacketCalculationRequest): i_2<RedPacketCalculation>
}
