/*
 * Defines the custom-emoticon operations that CustomEmoticonApiRepository implements: listing by
 * page, deleting, moving to top, and adding from an existing emoticon or from a URL.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.message.data.vo.AddExistingEmoticonRequest
import com.ixtavan.ei.message.data.vo.AddExistingEmoticonResponse
import com.ixtavan.ei.message.data.vo.AddProcessedUrlRequest
import com.ixtavan.ei.message.data.vo.AddProcessedUrlResponse
import com.ixtavan.ei.message.data.vo.CollectionEmoticonInfo
import com.ixtavan.ei.message.data.vo.PagerRequest

import io.reactivex.Observable

import retrofit2.http.Body

interface ICustomEmoticonApiRepository {

    /**
     * In CustomEmoticonApiRepository, this emits the unwrapped data of each response.
     */
    fun getEmoticonsList(pager: PagerRequest): Observable<CollectionEmoticonInfo>

    /**
     * delete and moveToTop use AddExistingEmoticonRequest as their request type and emit Any.
     */
    fun delete(@Body addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<Any>

    fun moveToTop(@Body addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<Any>

    fun addExisting(@Body addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<AddExistingEmoticonResponse.ResponseData>

    /**
     * addProcessedUrl and addUntreatedUrl share request and response types and differ only in the
     * backend call they reach.
     */
    fun addProcessedUrl(@Body addProcessedUrlRequest: AddProcessedUrlRequest): Observable<AddProcessedUrlResponse.ResponseData>

    fun addUntreatedUrl(@Body addProcessedUrlRequest: AddProcessedUrlRequest): Observable<AddProcessedUrlResponse.ResponseData>
}
