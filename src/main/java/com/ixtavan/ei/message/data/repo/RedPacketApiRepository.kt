package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.data.vo.RedPacketCover
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.message.data.api.RedPacketApi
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
import com.ixtavan.ei.library.http.BackendService

import g.c.i_2

class RedPacketApiRepository : IRedPacketApiRepository {

    /**
     * Created on first use rather than at construction. Kotlin's default lazy is synchronized, so
     * concurrent first calls still build one service.
     */
    private val redPacketApi: RedPacketApi by lazy {
        BackendService.getInstance().createService(RedPacketApi::class.java)
    }

    /**
     * data is forced non-null with !!, so a response without data fails with a
     * NullPointerException inside the chain instead of yielding null. Only the details list is
     * passed on, and that list may still be null.
     */
    override fun getRedPacketCovers(): i_2<List<RedPacketCover>?> {
        return redPacketApi.getRedPacketCovers()
            .l(ApiTransformer())
            .V { it.data!!.details }
    }

    /**
     * data may be null and is passed through unchanged, so callers must handle a null result.
     */
    override fun calculation(bean: RedPacketCalculationRequest): i_2<RedPacketCalculation?> {
        return redPacketApi.calculation(bean)
            .l(ApiTransformer())
            .V { it.data }
    }

    override fun createRedPacket(bean: RedPacketCreateRequest): i_2<RedPacketCreateBean?> {
        return redPacketApi.createRedPacket(bean)
            .l(ApiTransformer())
            .V {
                it.data
             }
    }

    /**
     * Uses ApiTransformer(false), as do getGiftInfoAndStatus and grabGift. Every other call here
     * uses the no-argument form, so moving a call between the two groups changes its setting.
     */
    override fun checkGiftStatus(request: RedPacketInfoRequest): i_2<RedPacketCheckStatusBean?> {
        return redPacketApi.checkGiftStatus(request)
            .l(ApiTransformer(false))
            .V { it.data }
    }

    override fun getGiftInfoAndStatus(request: RedPacketInfoRequest): i_2<RedPacketInfo?> {
        return redPacketApi.getGiftInfoAndStatus(request)
            .l(ApiTransformer(false))
            .V { it.data }
    }

    override fun grabGift(request: RedPacketInfoRequest): i_2<RedPacketGrabResult?> {
        return redPacketApi.grabGift(request)
            .l(ApiTransformer(false))
            .V { it.data }
    }

    override fun getTeamGiftInfoDetails(request: RedPacketInfoRequest): i_2<RedPacketDetailData?> {
        return redPacketApi.getTeamGiftInfoDetails(request)
            .l(ApiTransformer())
            .V { it.data }
    }

    override fun getP2pGiftInfoDetails(request: RedPacketInfoRequest): i_2<RedPacketDetailData?> {
        return redPacketApi.getP2pGiftInfoDetails(request)
            .l(ApiTransformer())
            .V { it.data }
    }

    override fun getPayGiftRecord(request: GetRedPacketRecordsRequest): i_2<RedPacketPayRecords?> {
        return redPacketApi.getPayGiftRecord(request)
            .l(ApiTransformer())
            .V { it.data }
    }

    override fun getGiftRecord(request: GetRedPacketRecordsRequest): i_2<RedPacketReceivedRecords?> {
        return redPacketApi.getGiftRecord(request)
            .l(ApiTransformer())
            .V { it.data }
    }

    override fun getGiftRecordExtra(): i_2<RedPacketRecordsExtra?> {
        return redPacketApi.getGiftRecordExtra()
            .l(ApiTransformer())
            .V { it.data }
    }

    override fun getPaySumMoneyAndCount(): i_2<GetPaySumMoneyAndCount?> {
        return redPacketApi.getPaySumMoneyAndCount()
            .l(ApiTransformer())
            .V { it.data }
    }

    override fun getMaxInfo(): i_2<RedPacketMaxInfo?> {
        return redPacketApi.getMaxInfo()
            .l(ApiTransformer())
            .V {
                it.data
            }
    }

    companion object {
        /**
         * One shared repository, built on first access. The constructor stays public, so other
         * instances can still be created.
         */
        val instance: IRedPacketApiRepository by lazy {
            RedPacketApiRepository()
        }
    }
}
