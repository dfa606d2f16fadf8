/*
 * Declares the session-group calls: fetching all groups or one by id, creating, enabling,
 * updating, sorting and deleting groups, and adding sessions to or removing them from a group.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.message.data.vo.AddOrRemoveSessionRequest
import com.ixtavan.ei.message.data.vo.AddSessionGroupRequest
import com.ixtavan.ei.message.data.vo.DeleteSessionGroupRequest
import com.ixtavan.ei.message.data.vo.EnableSessionGroupRequest
import com.ixtavan.ei.message.data.vo.SessionGroup
import com.ixtavan.ei.message.data.vo.SessionGroupIdRequest
import com.ixtavan.ei.message.data.vo.SortSessionGroupRequest

import io.reactivex.Observable

/**
 * Every write returns Observable<Any>, so callers get no typed payload.
 */
interface ISessionGroupApiRepository {

    // 会话分组相关
    fun getSessionGroup(): Observable<SessionGroup>

    fun addSessionGroup(
        createSessionGroupRequest: AddSessionGroupRequest
    ): Observable<Any>

    fun enableSessionGroup(
        enableSessionGroupRequest: EnableSessionGroupRequest
    ): Observable<Any>

    /**
     * The parameter is typed Any, so the compiler accepts any object as the update request; its
     * shape is not checked at this interface.
     */
    fun updateSessionGroup(createSessionGroupRequest: Any): Observable<Any>

    /**
     * Takes a SessionGroupIdRequest and emits the same SessionGroup type that getSessionGroup
     * returns.
     */
    fun getSingleSessionGroupById(
        requestAddSessionGroup: SessionGroupIdRequest
    ): Observable<SessionGroup>

    /**
     * addSession and removeSession take the same AddOrRemoveSessionRequest type, so only the
     * method called decides the operation.
     */
    fun addSession(addSessionGroupRequest: AddOrRemoveSessionRequest): Observable<Any>

    fun removeSession(addSessionGroupRequest: AddOrRemoveSessionRequest): Observable<Any>

    fun sortSessionGroup(
        sortSessionGroupRequest: SortSessionGroupRequest
    ): Observable<Any>

    fun deleteSessionGroup(
        deleteSessionGroupRequest: DeleteSessionGroupRequest
    ): Observable<Any>
}
