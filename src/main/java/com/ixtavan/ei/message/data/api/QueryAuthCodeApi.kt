/*
 * Declares one Retrofit endpoint that requests an authorization code. The code comes back as the
 * String payload of the common HttpResponse wrapper.
 */
package com.ixtavan.ei.message.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.message.data.vo.GetAuthCodeRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface QueryAuthCodeApi {
    /**
     * 获取授权码
     */
    @POST("ei-oauth/authorizationCode/create")
    fun getIxtavanAuthCode(@Body request: GetAuthCodeRequest): Observable<HttpResponse<String>>
}
