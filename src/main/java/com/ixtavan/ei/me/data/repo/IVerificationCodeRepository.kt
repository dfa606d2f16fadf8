/*
 * Declares sending a verification code, which yields a CheckCode, and checking a user-entered
 * code, whose result is untyped.
 */
package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.me.data.vo.CheckCode

import io.reactivex.Observable

interface IVerificationCodeRepository {

    fun sendVerificationCode(): Observable<CheckCode>

    fun checkVerificationCode(verificationCode: String): Observable<Any>

}
