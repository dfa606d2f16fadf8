/*
 * Retrofit endpoints that add, remove and list collected items through the IM logic service, each
 * posting a request body.
 */
package com.ixtavan.ei.common.data.api

import com.ixtavan.ei.common.data.vo.CollectionAddRequest
import com.ixtavan.ei.common.data.vo.CollectionRemoveRequest
import com.ixtavan.ei.common.data.vo.CollectionResultRequest
import com.ixtavan.ei.common.data.vo.CollectionResultResponse
import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Add and remove declare HttpResponse<Any>, so their payload is untyped and callers can only rely
 * on the wrapper; only getCollection returns a typed, nullable response.
 */
interface CollectionApi {
    /**
     * 收藏
     */
    @POST("ei-im-logic/m/collect/add")
    fun addCollection(@Body request: CollectionAddRequest): Observable<HttpResponse<Any>>

    /**
     * 取消收藏
     */
    @POST("ei-im-logic/m/collect/remove")
    fun removeCollection(@Body request: CollectionRemoveRequest): Observable<HttpResponse<Any>>

    /**
     * 获取收藏列表
     */
    @POST("ei-im-logic/m/collect/get")
    fun getCollection(@Body request: CollectionResultRequest): Observable<CollectionResultResponse?>

}
