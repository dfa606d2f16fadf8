/*
 * Implements IChatApiRepository by passing each request object to the matching ChatApi call, and
 * every call is composed with ApiTransformer. The service is created lazily on first use and
 * reached through one shared instance typed as the interface. Three calls emit only the response's
 * data, while the clear and force-revoke calls return the composed result unmapped.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.data.vo.SendMsgToUnActivatedRequest
import com.ixtavan.ei.common.data.vo.ServiceNumMenuInfoResponse
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.message.data.api.ChatApi
import com.ixtavan.ei.message.data.vo.MessageClearRequest
import com.ixtavan.ei.message.data.vo.MessageForceRevokeRequest
import com.ixtavan.ei.message.data.vo.ServiceNumMenuRequest
import com.ixtavan.ei.message.data.vo.ServiceNumMessageRequest
import io.reactivex.Observable

class ChatApiRepository : IChatApiRepository {

    companion object {
        /**
         * Typed as IChatApiRepository, so callers depend only on the interface and cannot reach
         * members that only this class has.
         */
        val instance: IChatApiRepository by lazy { ChatApiRepository() }
    }

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls still create the service
     * only once.
     */
    private val chatApi by lazy{
        BackendService.getInstance().createService(ChatApi::class.java)
    }

    override fun getServiceNumMenu(bean: ServiceNumMenuRequest): Observable<ServiceNumMenuInfoResponse> {
        return chatApi.getServiceNumMenu(bean).compose(ApiTransformer())
            .map { it.data }
    }

    override fun getServiceNumMessage(bean: ServiceNumMessageRequest): Observable<Any> {
        // The result type is Observable<Any>, so the data is emitted untyped and callers must cast
        // it themselves.
        return chatApi.getServiceNumMessage(bean).compose(ApiTransformer()).map {
            it.data
        }
    }

    override fun messageClear(bean: MessageClearRequest): Observable<Any> {
        // Unlike the other calls here, no `.map { it.data }` step follows, so the ApiTransformer
        // result is returned as it is.
        return chatApi.messageClear(bean).compose(ApiTransformer())
    }

    override fun messageForceRevoke(bean: MessageForceRevokeRequest): Observable<Any> {
        // Like messageClear, this returns the result without the `.map { it.data }` step.
        return chatApi.messageForceRevoke(bean).compose(ApiTransformer())
    }

    override fun sendMsgToUnActivated(bean: SendMsgToUnActivatedRequest): Observable<Any> {
        return chatApi.sendMsgToUnActivated(bean).compose(ApiTransformer()).map {
            it.data
        }
    }


}
