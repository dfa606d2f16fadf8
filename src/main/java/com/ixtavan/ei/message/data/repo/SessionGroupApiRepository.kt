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
import g.c.i_2

class SessionGroupApiRepository : ISessionGroupApiRepository {
    /**
     * Built lazily on the first call and then reused by every method here. The default lazy lock
     * keeps it to one instance even under concurrent first use.
     */
    private val sessionGroupApi by lazy {
        BackendService.instance.createService(SessionGroupApi::class.java)
    }

    override fun addSession(request: AddOrRemoveSessionRequest): i_2<Any> {
        return sessionGroupApi.addSession(request).l(ApiTransformer())
    }

    override fun addSessionGroup(addSessionGroupRequest: AddSessionGroupRequest): i_2<Any> {
        return sessionGroupApi.addSessionGroup(addSessionGroupRequest).l(ApiTransformer())
    }

    override fun deleteSessionGroup(deleteSessionGroupRequest: DeleteSessionGroupRequest): i_2<Any> {
        return sessionGroupApi.deleteSessionGroup(deleteSessionGroupRequest).l(ApiTransformer())
    }

    override fun enableSessionGroup(enableSessionGroupRequest: EnableSessionGroupRequest): i_2<Any> {
        return sessionGroupApi.enableSessionGroup(enableSessionGroupRequest).l(ApiTransformer())
    }

    override fun getSessionGroup(): i_2<SessionGroup> {
        return sessionGroupApi.getSessionGroup().l(ApiTransformer())
            .V { it.data }
    }

    override fun getSingleSessionGroupById(sessionGroupIdRequest: SessionGroupIdRequest) : i_2<SessionGroup> {
        return sessionGroupApi.getSingleSessionGroupById(sessionGroupIdRequest).l(ApiTransformer())
            .V { it.data }
    }

    /**
     * Takes the same request type as addSession, so one request object can describe both the add
     * and a later remove.
     */
    override fun removeSession(request: AddOrRemoveSessionRequest): i_2<Any> {
        return sessionGroupApi.removeSession(request).l(ApiTransformer())
    }

    override fun sortSessionGroup(sortSessionGroupRequest: SortSessionGroupRequest) : i_2<Any> {
        return sessionGroupApi.sortSessionGroup(sortSessionGroupRequest).l(ApiTransformer())
    }

    /**
     * The body is typed Any, so nothing here checks its shape; whatever the caller passes goes
     * straight to SessionGroupApi.
     */
    override fun updateSessionGroup(updateSessionGroupRequest: Any) : i_2<Any> {
        return sessionGroupApi.updateSessionGroup(updateSessionGroupRequest).l(ApiTransformer())
    }

    companion object {
        /**
         * Single shared repository, created on first access and exposed only through its
         * interface.
         */
        val INSTANCE: ISessionGroupApiRepository by lazy { SessionGroupApiRepository() }
    }
}
