/*
 * Declares Retrofit endpoints for chat features: a service account's menu, sending to a service
 * account, clearing messages, bulk sending to users who are not activated, and forced withdrawal.
 * Each call returns an RxJava Observable, and with Retrofit's RxJava adapter the request is sent
 * only when something subscribes.
 */
package com.ixtavan.ei.message.data.api

import com.ixtavan.ei.common.data.vo.SendMsgToUnActivatedRequest
import com.ixtavan.ei.common.data.vo.ServiceNumMenuInfoResponse
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.message.data.vo.MessageClearRequest
import com.ixtavan.ei.message.data.vo.MessageForceRevokeRequest
import com.ixtavan.ei.message.data.vo.ServiceNumMenuRequest
import com.ixtavan.ei.message.data.vo.ServiceNumMessageRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface ChatApi {

    /**
     * 获取服务号的菜单栏
     */
    @POST("ei-serve-management-logic/serviceMenu/listAllMenus")
    fun getServiceNumMenu(@Body request: ServiceNumMenuRequest): Observable<ServiceNumMenuInfoResponse>

    /**
     * Posts a clear request for messages. The reply has no typed payload beyond the common
     * HttpResponse wrapper.
     */
    @POST("ei-im-logic/m/message/clear")
    fun messageClear(@Body request: MessageClearRequest): Observable<HttpResponse<Any>>

    /**
     * 向服务号发送消息
     */
    @POST("ei-serve-management-logic/serviceMenu/sendMessage")
    fun getServiceNumMessage(@Body request: ServiceNumMessageRequest): Observable<HttpResponse<Any>>

    /**
     * 向未激活的ei用户进行批量发消息
     */
    @POST("/ei-im-logic/m/sessionInfo/sendMsgToUnActivated")
    fun sendMsgToUnActivated(@Body request: SendMsgToUnActivatedRequest): Observable<HttpResponse<Any>>

    /**
     *  强制撤回
     */
    @POST("ei-im-logic/m/message/withdraw")
    fun messageForceRevoke(@Body request: MessageForceRevokeRequest): Observable<HttpResponse<Any>>
}
