/*
 * Sends and checks SMS verification codes through a lazily created VerificationCodeApi, composing
 * each call with ApiTransformer.
 */
package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.me.data.api.VerificationCodeApi
import com.ixtavan.ei.me.data.vo.CheckCode
import com.ixtavan.ei.me.data.vo.CheckVerificationCodeRequest

import io.reactivex.Observable

class VerificationCodeRepository: IVerificationCodeRepository {

    override fun sendVerificationCode(): Observable<CheckCode> {
        val request = verificationCodeApi.sendVerificationCode()
        // Subscribers receive the response's data field, a CheckCode.
        return request.compose(ApiTransformer()).map {
            it.data
        }
    }

    override fun checkVerificationCode(verificationCode: String): Observable<Any> {
        // Wraps the entered code in a request body and returns the composed response as is,
        // without extracting data.
        return verificationCodeApi
            .checkVerificationCode(CheckVerificationCodeRequest(verificationCode)).compose(ApiTransformer())
    }

    companion object {
        fun getInstance(): IVerificationCodeRepository {
            return instance
        }

        private val instance: VerificationCodeRepository by lazy {
            return@lazy VerificationCodeRepository()
        }
    }

    private val verificationCodeApi by lazy {
        return@lazy BackendService.getInstance().createService(VerificationCodeApi::class.java)
    }
}
