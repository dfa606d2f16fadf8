/*
 * Forwards session-group operations to the backend SessionGroupApi service, one method per
 * endpoint, with no local state beyond the lazily created service. Each call is composed with
 * ApiTransformer before it is returned as an Observable. The two read methods, getSessionGroup and
 * getSingleSessionGroupById, map the response to its data field. The write methods return the
 * transformed response typed as Any. Callers use the shared INSTANCE from the companion.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.message.data.api.SessionGroupApi
import com.ixtavan.ei.message.data.vo.AddOrRemoveSessionRequest
import com.ixtavan.ei.message.data.vo.AddSessionGroupRequest
import com.ixtavan.ei.message.data.vo.DeleteSessionGroupRequest
import com.ixtavan.ei.message.data.vo.EnableSessionGroupRequest
import com.ixtavan.ei.message.data.vo.SessionGroup
import com.ixtavan.ei.message.data.vo.SessionGroupIdRequest
import com.ixtavan.ei.message.data.vo.SortSessionGroupRequest
import io.reactivex.Observable

class SessionGroupApiRepository : ISessionGroupApiRepository {
    /**
     * The service is created on first access, so none is built until some method is called.
     */
    private val sessionGroupApi by lazy {
        BackendService.instance.createService(SessionGroupApi::class.java)
    }

    override fun addSession(request: AddOrRemoveSessionRequest): Observable<Any> {
        return sessionGroupApi.addSession(request).compose(ApiTransformer())
    }

    override fun addSessionGroup(addSessionGroupRequest: AddSessionGroupRequest): Observable<Any> {
        return sessionGroupApi.addSessionGroup(addSessionGroupRequest).compose(ApiTransformer())
    }

    override fun deleteSessionGroup(deleteSessionGroupRequest: DeleteSessionGroupRequest): Observable<Any> {
        return sessionGroupApi.deleteSessionGroup(deleteSessionGroupRequest).compose(ApiTransformer())
    }

    override fun enableSessionGroup(enableSessionGroupRequest: EnableSessionGroupRequest): Observable<Any> {
        return sessionGroupApi.enableSessionGroup(enableSessionGroupRequest).compose(ApiTransformer())
    }

    override fun getSessionGroup(): Observable<SessionGroup> {
        // Maps the transformed response to its data payload, so callers receive the SessionGroup
        // itself rather than the wrapper.
        return sessionGroupApi.getSessionGroup().compose(ApiTransformer())
            .map { it.data }
    }

    override fun getSingleSessionGroupById(sessionGroupIdRequest: SessionGroupIdRequest) : Observable<SessionGroup> {
        return sessionGroupApi.getSingleSessionGroupById(sessionGroupIdRequest).compose(ApiTransformer())
            .map { it.data }
    }

    override fun removeSession(request: AddOrRemoveSessionRequest): Observable<Any> {
        return sessionGroupApi.removeSession(request).compose(ApiTransformer())
    }

    override fun sortSessionGroup(sortSessionGroupRequest: SortSessionGroupRequest) : Observable<Any> {
        return sessionGroupApi.sortSessionGroup(sortSessionGroupRequest).compose(ApiTransformer())
    }

    /**
     * Because the request is typed Any, nothing at compile time ties it to a particular request
     * class. It is passed to the service unchanged.
     */
    override fun updateSessionGroup(updateSessionGroupRequest: Any) : Observable<Any> {
        return sessionGroupApi.updateSessionGroup(updateSessionGroupRequest).compose(ApiTransformer())
    }

    companion object {
        /**
         * Uses the same lazy, interface-typed singleton pattern as the point repository, but this
         * one is named INSTANCE.
         */
        val INSTANCE: ISessionGroupApiRepository by lazy { SessionGroupApiRepository() }
    }
}
