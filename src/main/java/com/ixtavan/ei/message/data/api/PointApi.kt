/*
 * Declares Retrofit endpoints for marks (标点): setting, cancelling, listing, and listing changes.
 * queryChangedPointList and queryPointList use separate request and response types, so their
 * payloads are not interchangeable.
 */
package com.ixtavan.ei.message.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.message.data.vo.PointCancelRequest
import com.ixtavan.ei.message.data.vo.PointQueryChangedRequest
import com.ixtavan.ei.message.data.vo.PointQueryRequest
import com.ixtavan.ei.message.data.vo.PointSetRequest
import com.ixtavan.ei.message.data.vo.QueryChangedPointListResponse
import com.ixtavan.ei.message.data.vo.QueryPointListResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * setPoint and cancelPoint return only the common HttpResponse wrapper with no typed data.
 */
interface PointApi {
    /**
     * 取消标点
     */
    @POST("ei-im-logic/m/point/cancel")
    fun cancelPoint(@Body request: PointCancelRequest): Observable<HttpResponse<Any>>

    /**
     * 查询所有更改
     */
    @POST("ei-im-logic/m/point/changedList")
    fun queryChangedPointList(@Body request: PointQueryChangedRequest): Observable<QueryChangedPointListResponse>

    /**
     * 查询标点列表
     */
    @POST("ei-im-logic/m/point/list")
    fun queryPointList(@Body request: PointQueryRequest): Observable<QueryPointListResponse>

    /**
     * 标点
     */
    @POST("ei-im-logic/m/point/set")
    fun setPoint(@Body request: PointSetRequest): Observable<HttpResponse<Any>>
}
