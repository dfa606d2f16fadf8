package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.me.data.vo.CheckCode

import g.c.i_2

interface IVerificationCodeRepository {

    fun sendVerificationCode(): i_2<CheckCode>

    /**
     * Takes the raw code text; the result carries no typed payload.
     */
    fun checkVerificationCode(verificationCode: String): i_2<Any>

}
