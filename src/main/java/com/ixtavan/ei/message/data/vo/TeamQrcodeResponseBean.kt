package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * A team's join code: the text the QR code carries and until when it is valid (ms).
 */
data class TeamQrcodeResponseBean(
    @SerializedName("qrcode") val qrcode: String = "",
    @SerializedName("expireTime") val expireTime: Long = 0
)
