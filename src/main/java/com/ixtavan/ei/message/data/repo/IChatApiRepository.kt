/*
 * Declares chat-side backend calls for service-number menus and messages, forced revoking,
 * clearing messages and sending to unactivated targets. Each call takes one request object and
 * returns an RxJava Observable.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.data.vo.SendMsgToUnActivatedRequest
import com.ixtavan.ei.common.data.vo.ServiceNumMenuInfoResponse
import com.ixtavan.ei.message.data.vo.MessageClearRequest
import com.ixtavan.ei.message.data.vo.MessageForceRevokeRequest
import com.ixtavan.ei.message.data.vo.ServiceNumMenuRequest
import com.ixtavan.ei.message.data.vo.ServiceNumMessageRequest

import io.reactivex.Observable

interface IChatApiRepository {

    /**
     * This is the only call with a typed result; the other four emit Any, so callers must cast any
     * payload they read.
     */
    fun getServiceNumMenu(request: ServiceNumMenuRequest): Observable<ServiceNumMenuInfoResponse>

    fun getServiceNumMessage(request: ServiceNumMessageRequest): Observable<Any>

    fun messageForceRevoke(request: MessageForceRevokeRequest): Observable<Any>

    fun messageClear(request: MessageClearRequest): Observable<Any>

    fun sendMsgToUnActivated(request: SendMsgToUnActivatedRequest): Observable<Any>
}
