/*
 * Declares the Retrofit endpoints of the red-packet service. All of them are POSTs under
 * ei-money-gift/gift, relative to the backend's base URL. Each call returns an Observable that
 * sends its request only when subscribed. Some calls wrap their payload in HttpResponse<T>
 * directly, while others return their own response classes. Calls about a single packet name it by
 * the number in RedPacketInfoRequest.
 */
package com.ixtavan.ei.message.data.api

import com.ixtavan.ei.common.data.vo.RedPacketCoverResponse
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.message.data.vo.GetPaySumMoneyAndCountResponse
import com.ixtavan.ei.message.data.vo.GetRedPacketRecordsRequest
import com.ixtavan.ei.message.data.vo.RedPacketCalculationRequest
import com.ixtavan.ei.message.data.vo.RedPacketCalculationResponse
import com.ixtavan.ei.message.data.vo.RedPacketCheckStatusResponse
import com.ixtavan.ei.message.data.vo.RedPacketCreateRequest
import com.ixtavan.ei.message.data.vo.RedPacketCreateResponse
import com.ixtavan.ei.message.data.vo.RedPacketDetailResponse
import com.ixtavan.ei.message.data.vo.RedPacketGrabResponse
import com.ixtavan.ei.message.data.vo.RedPacketInfo
import com.ixtavan.ei.message.data.vo.RedPacketInfoRequest
import com.ixtavan.ei.message.data.vo.RedPacketMaxInfo
import com.ixtavan.ei.message.data.vo.RedPacketPayRecords
import com.ixtavan.ei.message.data.vo.RedPacketReceivedRecords
import com.ixtavan.ei.message.data.vo.RedPacketRecordsExtra
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @Description: 红包接口
 */
interface RedPacketApi {

    /**
     * Sends no body; the RedPacketMaxInfo payload comes back as the data of the HttpResponse.
     */
    @POST("ei-money-gift/gift/getMaxInfo")
    fun getMaxInfo(): Observable<HttpResponse<RedPacketMaxInfo>>

    /**
     * Takes a RedPacketCalculationRequest and answers with its own response class rather than a
     * bare HttpResponse.
     */
    @POST("ei-money-gift/gift/calculation")
    fun calculation(@Body request: RedPacketCalculationRequest): Observable<RedPacketCalculationResponse>

    @POST("ei-money-gift/gift/create")
    fun createRedPacket(@Body request: RedPacketCreateRequest): Observable<RedPacketCreateResponse>

    /**
     * Takes the same request as getGiftInfoAndStatus but answers with its own status response
     * class.
     */
    @POST("ei-money-gift/gift/checkStatus")
    fun checkGiftStatus(@Body request: RedPacketInfoRequest): Observable<RedPacketCheckStatusResponse>

    /**
     * The RedPacketInfo returned carries giftStatus, the current user's drawStatus, the money and
     * the remark.
     */
    @POST("ei-money-gift/gift/getInfoAndStatus")
    fun getGiftInfoAndStatus(@Body request: RedPacketInfoRequest): Observable<HttpResponse<RedPacketInfo>>

    /**
     * Taking a share is a separate call from reading the status; its result comes in
     * RedPacketGrabResponse.
     */
    @POST("ei-money-gift/gift/grab")
    fun grabGift(@Body request: RedPacketInfoRequest): Observable<RedPacketGrabResponse>

    /**
     * The team and P2P detail calls share both their request type and their response type, so the
     * caller picks the path by session kind.
     */
    @POST("ei-money-gift/gift/teamInfoDetails")
    fun getTeamGiftInfoDetails(@Body request: RedPacketInfoRequest): Observable<RedPacketDetailResponse>

    @POST("ei-money-gift/gift/p2pInfoDetails")
    fun getP2pGiftInfoDetails(@Body request: RedPacketInfoRequest): Observable<RedPacketDetailResponse>

    /**
     * The sent and received record lists take the same paged GetRedPacketRecordsRequest. The
     * received page comes back as details, a pager and a count.
     */
    @POST("ei-money-gift/gift/payRecord")
    fun getPayGiftRecord(@Body request: GetRedPacketRecordsRequest): Observable<HttpResponse<RedPacketPayRecords>>

    @POST("ei-money-gift/gift/record")
    fun getGiftRecord(@Body request: GetRedPacketRecordsRequest): Observable<HttpResponse<RedPacketReceivedRecords>>

    /**
     * This call and the two below it send no body.
     */
    @POST("ei-money-gift/gift/recordExtra")
    fun getGiftRecordExtra(): Observable<HttpResponse<RedPacketRecordsExtra>>

    @POST("ei-money-gift/gift/paySumMoneyAndCount")
    fun getPaySumMoneyAndCount(): Observable<GetPaySumMoneyAndCountResponse>

    @POST("ei-money-gift/gift/cover/list")
    fun getRedPacketCovers(): Observable<RedPacketCoverResponse>
}
