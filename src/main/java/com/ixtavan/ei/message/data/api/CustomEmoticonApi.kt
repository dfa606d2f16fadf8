/*
 * Declares Retrofit endpoints for a user's collected emoticons: adding an already cached one or
 * one from a URL, fetching them page by page, deleting one and moving one to the top.
 * addProcessedUrl and addUntreatedUrl share request and response types and differ only in path, so
 * the caller picks the endpoint. delete and moveToTop reuse the addExisting request type.
 */
package com.ixtavan.ei.message.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.message.data.vo.AddExistingEmoticonRequest
import com.ixtavan.ei.message.data.vo.AddExistingEmoticonResponse
import com.ixtavan.ei.message.data.vo.AddProcessedUrlRequest
import com.ixtavan.ei.message.data.vo.AddProcessedUrlResponse
import com.ixtavan.ei.message.data.vo.CollectionEmoticonResponse
import com.ixtavan.ei.message.data.vo.PagerRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Each method returns a cold Observable, so nothing is posted until a subscriber attaches, and
 * each subscription posts again.
 */
interface CustomEmoticonApi {
    /**
     * 新增已缓存表情
     */
    @POST("ei-im-logic/m/emoticonsManage/addExisting")
    fun addExisting(@Body request: AddExistingEmoticonRequest): Observable<AddExistingEmoticonResponse>

    /**
     * 新增表情 已处理
     */
    @POST("ei-im-logic/m/emoticonsManage/addProcessedUrl")
    fun addProcessedUrl(@Body request: AddProcessedUrlRequest): Observable<AddProcessedUrlResponse>

    /**
     * 新增表情 未处理
     */
    @POST("ei-im-logic/m/emoticonsManage/addUntreatedUrl")
    fun addUntreatedUrl(@Body request: AddProcessedUrlRequest): Observable<AddProcessedUrlResponse>

    /**
     * 获取表情列表
     */
    @POST("ei-im-logic/m/emoticonsManage/get")
    fun getEmoticonsManage(@Body request: PagerRequest): Observable<CollectionEmoticonResponse>

    /**
     * 删除表情
     */
    @POST("ei-im-logic/m/emoticonsManage/delete")
    fun delete(@Body request: AddExistingEmoticonRequest): Observable<HttpResponse<Any>>

    /**
     * 置顶表情
     */
    @POST("ei-im-logic/m/emoticonsManage/moveToTop")
    fun moveToTop(@Body request: AddExistingEmoticonRequest): Observable<HttpResponse<Any>>
}
