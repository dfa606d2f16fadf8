/*
 * Declares the Retrofit endpoints for searching inside one session: members, images and chat
 * records. Each call POSTs its request object as the body and returns an Observable of the
 * matching response type.
 */
package com.netease.nim.uikit.business.search.api

import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordResponse
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageResponse
import com.netease.nim.uikit.business.search.data.GetSessionMemberRequest
import com.netease.nim.uikit.business.search.data.GetSessionMemberResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface InSessionSearchApi {
    /**
     * These paths start with a slash, so Retrofit resolves them from the host root and drops any
     * path segment of the base URL.
     */
    @POST("/eiQuery/team/getSessionMemberList")
    fun getSessionMemberList(@Body request: GetSessionMemberRequest): Observable<GetSessionMemberResponse>

    @POST("/eiQuery/chat/getSessionImage")
    fun getSessionChattingImageList(@Body request: GetSessionImageRequest): Observable<GetSessionImageResponse>

    @POST("/eiQuery/chat/getSessionChattingRecordList")
    fun getSessionChattingRecordList(@Body request: GetSessionChattingRecordRequest): Observable<GetSessionChattingRecordResponse>
}
