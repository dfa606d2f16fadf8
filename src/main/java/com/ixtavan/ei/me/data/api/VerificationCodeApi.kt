/*
 * Declares Retrofit POST calls to the SMS service that send a verification code and check one the
 * user entered.
 */
package com.ixtavan.ei.me.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.me.data.vo.CheckCodeResponse
import com.ixtavan.ei.me.data.vo.CheckVerificationCodeRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Sending posts no body; checking posts the entered code and yields an untyped HttpResponse.
 */
interface VerificationCodeApi {

    // 发送验证码
    @POST("ei-sms/m/sms/sendVerificationCode")
    fun sendVerificationCode(): Observable<CheckCodeResponse>

    // 校验验证码
    @POST("ei-sms/m/sms/checkVerificationCode")
    fun checkVerificationCode(@Body request: CheckVerificationCodeRequest): Observable<HttpResponse<Any>>
}
