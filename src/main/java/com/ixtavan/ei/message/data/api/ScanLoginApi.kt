/*
 * Declares the single POST that answers a PC QR-code login. Its body is a free-form map, and
 * @JvmSuppressWildcards lets Retrofit see Map<String, Object> rather than a wildcard type.
 */
package com.ixtavan.ei.message.data.api

import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @Description: 扫码登录 PC 端
 */
interface ScanLoginApi {
    @POST("ei-oauth/qrcode/confirmLogin")
    fun confirm(@Body request: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResponse<Any>>
}
