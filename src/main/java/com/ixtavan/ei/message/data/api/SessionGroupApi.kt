package com.ixtavan.ei.message.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.message.data.vo.AddDeleteSessionGroupResponse
import com.ixtavan.ei.message.data.vo.AddOrRemoveSessionRequest
import com.ixtavan.ei.message.data.vo.AddSessionGroupRequest
import com.ixtavan.ei.message.data.vo.DeleteSessionGroupRequest
import com.ixtavan.ei.message.data.vo.EnableSessionGroupRequest
import com.ixtavan.ei.message.data.vo.SessionGroupIdRequest
import com.ixtavan.ei.message.data.vo.SessionGroupResponse
import com.ixtavan.ei.message.data.vo.SortSessionGroupRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 会话组
 */
interface SessionGroupApi {

    /**
     * 获取所会话组
     */
    @POST("ei-im-logic/m/sessionGroup/getAll")
    fun getSessionGroup(): Observable<SessionGroupResponse>

    /**
     * 添加会话组
     */
    @POST("ei-im-logic/m/sessionGroup/add")
    fun addSessionGroup(@Body request: AddSessionGroupRequest): Observable<AddDeleteSessionGroupResponse>

    /**
     * 更新会话组
     */
    @POST("ei-im-logic/m/sessionGroup/updateNew")
    fun updateSessionGroup(@Body request: Any): Observable<HttpResponse<Any>>

    /**
     * 删除会话组
     */
    @POST("ei-im-logic/m/sessionGroup/delete")
    fun deleteSessionGroup(@Body request: DeleteSessionGroupRequest): Observable<AddDeleteSessionGroupResponse>

    /**
     * 排序会话组
     */
    @POST("ei-im-logic/m/sessionGroup/sort")
    fun sortSessionGroup(@Body request: SortSessionGroupRequest): Observable<HttpResponse<Any>>

    /**
     *  单独查询会话组,展示会话用
     */
    @POST("ei-im-logic/m/sessionGroup/getById")
    fun getSingleSessionGroupById(@Body request: SessionGroupIdRequest): Observable<SessionGroupResponse>

    /**
     * 关闭/开启会话组
     */
    @POST("ei-im-logic/m/sessionGroup/groupEnable")
    fun enableSessionGroup(@Body request: EnableSessionGroupRequest): Observable<HttpResponse<Any>>
    /**
     * 会话组添加会话
     */
    @POST("ei-im-logic/m/sessionGroup/addSession")
    fun addSession(@Body request: AddOrRemoveSessionRequest): Observable<HttpResponse<Any>>
    /**
     * 会话组移除会话
     */
    @POST("ei-im-logic/m/sessionGroup/removeSession")
    fun removeSession(@Body request: AddOrRemoveSessionRequest): Observable<HttpResponse<Any>>
}
