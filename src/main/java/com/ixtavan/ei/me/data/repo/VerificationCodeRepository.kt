package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.me.data.api.VerificationCodeApi
import com.ixtavan.ei.me.data.vo.CheckCode
import com.ixtavan.ei.me.data.vo.CheckVerificationCodeRequest

import g.c.i_2

/**
 * Singleton reached through getInstance; instance and service are both lazy and made once.
 */
class VerificationCodeRepository: IVerificationCodeRepository {

    override fun sendVerificationCode(): i_2<CheckCode> {
        val request = verificationCodeApi.sendVerificationCode()
        // Only the data field of the send response reaches the caller.
        return request.l(ApiTransformer()).V {
            it.data
        }
    }

    override fun checkVerificationCode(verificationCode: String): i_2<Any> {
        // Unlike sending, the check result is passed on without unwrapping data, hence Any.
        return verificationCodeApi
            .checkVerificationCode(CheckVerificationCodeRequest(verificationCode)).l(ApiTransformer())
    }

    companion object {
        fun getInstance(): IVerificationCodeRepository {
            return instance
        }

        private val instance: VerificationCodeRepository by lazy {
            return@lazy VerificationCodeRepository()
        }
    }

    /**
     * Declared after the companion, but lazy, so it is built at first request.
     */
    private val verificationCodeApi by lazy {
        return@lazy BackendService.getInstance().createService(VerificationCodeApi::class.java)
    }
}
