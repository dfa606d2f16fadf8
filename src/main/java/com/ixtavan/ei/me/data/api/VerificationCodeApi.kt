package com.ixtavan.ei.me.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.me.data.vo.CheckCodeResponse
import com.ixtavan.ei.me.data.vo.CheckVerificationCodeRequest

import g.c.i_2

import m.s.a_2 as Body
import m.s.o as POST

/**
 * Sending takes no request body; checking posts only the entered code, wrapped in
 * CheckVerificationCodeRequest.
 */
interface VerificationCodeApi {

    // 发送验证码
    @POST("ei-sms/m/sms/sendVerificationCode")
    fun sendVerificationCode(): i_2<CheckCodeResponse>

    // 校验验证码
    @POST("ei-sms/m/sms/checkVerificationCode")
    fun checkVerificationCode(@Body request: CheckVerificationCodeRequest): i_2<HttpResponse<Any>>
}
