/*
 * Request body sending a bizCode and an authorization code with a timestamp, a sign and a signType
 * string. The sign is stored as given; nothing here computes or checks it.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class QueryAuthCodeRequest(
        @SerializedName("bizCode") val bizCode: String,
        @SerializedName("authorizationCode") val authorizationCode: String,
        @SerializedName("timestamp") val timestamp: Long,
        @SerializedName("sign") val sign: String,
        @SerializedName("signType") val signType: String
)
