/*
 * Holds a verification code that Gson writes under the JSON key "verificationCode".
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

class CheckVerificationCodeRequest(@JvmField @SerializedName("verificationCode") val verificationCode: String)
