/*
 * Declares one Retrofit endpoint that starts an audio or video call. Its path begins with a slash,
 * so it resolves from the host root.
 */
package com.ixtavan.ei.message.data.api

import com.ixtavan.ei.message.data.vo.AVCallCreateRequest
import com.ixtavan.ei.message.data.vo.AVCallCreateResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface AVCallApi {
    /**
     * 发起音视频通话
     */
    @POST("/ei-im-logic/m/message/startAVChat")
    fun sendCreateAVCallMsg(@Body request: AVCallCreateRequest): Observable<AVCallCreateResponse>
}
