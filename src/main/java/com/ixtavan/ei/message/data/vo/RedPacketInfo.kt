package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * A red packet's state: giftStatus 1 = paid; drawStatus tells whether the current user has taken
 * a share.
 */
data class RedPacketInfo(
    @SerializedName("number") val number: Long = 0,
    @SerializedName("giftStatus") val giftStatus: Int = 0,
    @SerializedName("drawStatus") val drawStatus: Int = 0,
    @SerializedName("money") val money: String = "",
    @SerializedName("remark") val remark: String = ""
)
