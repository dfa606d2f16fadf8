package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.message.data.vo.AddOrRemoveSessionRequest
import com.ixtavan.ei.message.data.vo.AddSessionGroupRequest
import com.ixtavan.ei.message.data.vo.DeleteSessionGroupRequest
import com.ixtavan.ei.message.data.vo.EnableSessionGroupRequest
import com.ixtavan.ei.message.data.vo.SessionGroup
import com.ixtavan.ei.message.data.vo.SessionGroupIdRequest
import com.ixtavan.ei.message.data.vo.SortSessionGroupRequest

import g.c.i_2

/**
 * Every write returns i_2<Any?>, so callers get no typed payload and must allow null.
 */
interface ISessionGroupApiRepository {

    // 会话分组相关
    fun getSessionGroup(): i_2<SessionGroup>

    fun addSessionGroup(
        createSessionGroupRequest: AddSessionGroupRequest
    ): i_2<Any?>

    fun enableSessionGroup(
        enableSessionGroupRequest: EnableSessionGroupRequest
    ): i_2<Any?>

    /**
     * Takes Any, so the compiler does not check the request type here, unlike addSessionGroup.
     */
    fun updateSessionGroup(createSessionGroupRequest: Any): i_2<Any?>

    fun getSingleSessionGroupById(
        requestAddSessionGroup: SessionGroupIdRequest
    ): i_2<SessionGroup>

    /**
     * AddSession and removeSession take the same AddOrRemoveSessionRequest.
     */
    fun addSession(addSessionGroupRequest: AddOrRemoveSessionRequest): i_2<Any?>

    fun removeSession(addSessionGroupRequest: AddOrRemoveSessionRequest): i_2<Any?>

    fun sortSessionGroup(
        sortSessionGroupRequest: SortSessionGroupRequest
    ): i_2<Any?>

    fun deleteSessionGroup(
        deleteSessionGroupRequest: DeleteSessionGroupRequest
    ): i_2<Any?>
}
