/*
 * Adapts SessionApi to ISessionApiRepository. Every call goes through ApiTransformer, and the two
 * reads replace missing data with an empty value.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.message.data.api.SessionApi
import com.ixtavan.ei.message.data.vo.MultiPush
import com.ixtavan.ei.message.data.vo.MultiPushConfigRequest
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.ixtavan.ei.message.data.vo.SessionTopRequest
import io.reactivex.Observable

class SessionApiRepository : ISessionApiRepository {

    /**
     * The Retrofit service is created on first use.
     */
    private val sessionApi: SessionApi by lazy {
        BackendService.instance.createService(SessionApi::class.java)
    }

    override fun getSessionInfo(imCodes: List<String>): Observable<List<SessionListBean>> {
        // The body is sent as {"imCodes": [...]}. ApiTransformer gets false here, where the other
        // calls use its default. Null data becomes an empty list, so an empty or unknown account
        // list still emits one list.
        return sessionApi.getSessionInfo(mapOf("imCodes" to imCodes)).compose(ApiTransformer(false))
            .map { it.data ?: emptyList() }
    }

    override fun setSessionTop(request: SessionTopRequest): Observable<HttpResponse<Any>> {
        return sessionApi.setSessionTop(request).compose(ApiTransformer())
    }

    override fun setSessionNotDisturb(request: SessionTopRequest): Observable<HttpResponse<Any>> {
        return sessionApi.setSessionNotDisturb(request).compose(ApiTransformer())
    }

    override fun getMultiPushConfig(): Observable<MultiPush> {
        // Null data becomes a default MultiPush(), so subscribers always get an object.
        return sessionApi.getMultiPushConfig().compose(ApiTransformer()).map { it.data ?: MultiPush() }
    }

    override fun setMultiPushConfig(request: MultiPushConfigRequest): Observable<HttpResponse<Any>> {
        return sessionApi.setMultiPushConfig(request).compose(ApiTransformer())
    }

    companion object {
        /**
         * The singleton is exposed through the interface type, so callers depend on
         * ISessionApiRepository only.
         */
        val instance: ISessionApiRepository by lazy { SessionApiRepository() }
    }
}
