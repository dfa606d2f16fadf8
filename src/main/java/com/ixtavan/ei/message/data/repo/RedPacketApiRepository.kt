/*
 * Exposes red packet server calls as RxJava Observables behind the IRedPacketApiRepository
 * interface. Every method follows the same path: call the matching RedPacketApi method, pass the
 * stream through ApiTransformer with compose, then map each response to its data field. No state
 * is kept beyond the lazily created API service, and the calls need no particular order.
 */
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

import io.reactivex.Observable

class RedPacketApiRepository : IRedPacketApiRepository {

    /**
     * The service is built on the first call to any method, not when the repository is
     * constructed. Kotlin's default lazy is synchronized, so concurrent first calls still share
     * one service.
     */
    private val redPacketApi: RedPacketApi by lazy {
        BackendService.getInstance().createService(RedPacketApi::class.java)
    }

    /**
     * The !! means a response whose data is null ends the stream with a NullPointerException
     * instead of emitting. A non-null data emits only its details list.
     */
    override fun getRedPacketCovers(): Observable<List<RedPacketCover>> {
        return redPacketApi.getRedPacketCovers()
            .compose(ApiTransformer())
            .map { it.data!!.details }
    }

    override fun calculation(bean: RedPacketCalculationRequest): Observable<RedPacketCalculation> {
        return redPacketApi.calculation(bean)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun createRedPacket(bean: RedPacketCreateRequest): Observable<RedPacketCreateBean> {
        return redPacketApi.createRedPacket(bean)
            .compose(ApiTransformer())
            .map {
                it.data
             }
    }

    /**
     * This call and the next two (info and grab) pass false to ApiTransformer, while every other
     * method uses its no-argument form. What that flag changes is decided inside ApiTransformer.
     */
    override fun checkGiftStatus(request: RedPacketInfoRequest): Observable<RedPacketCheckStatusBean> {
        return redPacketApi.checkGiftStatus(request)
            .compose(ApiTransformer(false))
            .map { it.data }
    }

    override fun getGiftInfoAndStatus(request: RedPacketInfoRequest): Observable<RedPacketInfo> {
        return redPacketApi.getGiftInfoAndStatus(request)
            .compose(ApiTransformer(false))
            .map { it.data }
    }

    override fun grabGift(request: RedPacketInfoRequest): Observable<RedPacketGrabResult> {
        return redPacketApi.grabGift(request)
            .compose(ApiTransformer(false))
            .map { it.data }
    }

    /**
     * The team and p2p detail calls take the same request type and emit the same
     * RedPacketDetailData type. They differ only in which endpoint is called.
     */
    override fun getTeamGiftInfoDetails(request: RedPacketInfoRequest): Observable<RedPacketDetailData> {
        return redPacketApi.getTeamGiftInfoDetails(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun getP2pGiftInfoDetails(request: RedPacketInfoRequest): Observable<RedPacketDetailData> {
        return redPacketApi.getP2pGiftInfoDetails(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    /**
     * Records of sent packets use the same request type as the received-records call below but
     * emit a different result type.
     */
    override fun getPayGiftRecord(request: GetRedPacketRecordsRequest): Observable<RedPacketPayRecords> {
        return redPacketApi.getPayGiftRecord(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun getGiftRecord(request: GetRedPacketRecordsRequest): Observable<RedPacketReceivedRecords> {
        return redPacketApi.getGiftRecord(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    /**
     * This method and the next two take no arguments and so send no request body.
     */
    override fun getGiftRecordExtra(): Observable<RedPacketRecordsExtra> {
        return redPacketApi.getGiftRecordExtra()
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun getPaySumMoneyAndCount(): Observable<GetPaySumMoneyAndCount> {
        return redPacketApi.getPaySumMoneyAndCount()
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun getMaxInfo(): Observable<RedPacketMaxInfo> {
        return redPacketApi.getMaxInfo()
            .compose(ApiTransformer())
            .map {
                it.data
            }
    }

    companion object {
        /**
         * Created once, on first access, and typed as the interface. Constructing the class
         * directly still gives separate repositories, each with its own lazily built service.
         */
        val instance: IRedPacketApiRepository by lazy {
            RedPacketApiRepository()
        }
    }
}
