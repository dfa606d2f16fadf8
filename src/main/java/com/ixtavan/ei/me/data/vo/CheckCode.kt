package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 请求发送验证码接口Server需要返回的数据
 */
class CheckCode(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("mobile") val mobile: String = "",
    @SerializedName("valid") val valid: Int = 10,
    @SerializedName("checkMinSendInterval") val checkMinSendInterval: Int = 60,
    @SerializedName("checkMinSendIntervalLeft") val checkMinSendIntervalLeft: Int = 0
)
