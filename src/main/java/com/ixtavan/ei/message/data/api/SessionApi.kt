/*
 * Declares the session POSTs of the IM logic service, which SessionApiRepository wraps.
 */
package com.ixtavan.ei.message.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.message.data.vo.MultiPushConfigRequest
import com.ixtavan.ei.message.data.vo.MultiPushConfigResponse
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.ixtavan.ei.message.data.vo.SessionTopRequest
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @Description: 会话信息与会话设置
 */
interface SessionApi {

    /** Who stands behind each IM account (colleague, service or system account, robot). */
    @POST("ei-im-logic/m/sessionInfo/list")
    fun getSessionInfo(@Body request: Map<String, @JvmSuppressWildcards List<String>>): Observable<HttpResponse<List<SessionListBean>>>

    /**
     * Pinning and do-not-disturb take the same SessionTopRequest body and differ only in path.
     */
    @POST("ei-im-logic/m/sessionInfo/setTop")
    fun setSessionTop(@Body request: SessionTopRequest): Observable<HttpResponse<Any>>

    @POST("ei-im-logic/m/sessionInfo/setNotDisturb")
    fun setSessionNotDisturb(@Body request: SessionTopRequest): Observable<HttpResponse<Any>>

    /**
     * Answers with its own response class, which SessionApiRepository unwraps into a MultiPush.
     */
    @POST("ei-im-logic/m/sessionInfo/getMultiPushConfig")
    fun getMultiPushConfig(): Observable<MultiPushConfigResponse>

    @POST("ei-im-logic/m/sessionInfo/setMultiPushConfig")
    fun setMultiPushConfig(@Body request: MultiPushConfigRequest): Observable<HttpResponse<Any>>
}
