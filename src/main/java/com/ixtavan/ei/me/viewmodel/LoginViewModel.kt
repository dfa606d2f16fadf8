/*
 * A thin ViewModel that passes the login verification-code calls straight to the injected
 * repository and returns its results unchanged.
 */
package com.ixtavan.ei.me.viewmodel

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.me.data.repo.IVerificationCodeRepository

class LoginViewModel(private val verificationCodeRepository: IVerificationCodeRepository) : BaseViewModel() {
    fun sendVerificationCode() = verificationCodeRepository.sendVerificationCode()
    fun checkVerificationCode(word: String) = verificationCodeRepository.checkVerificationCode(word)

}
