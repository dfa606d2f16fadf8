package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * The answer to a grab: the share taken (money) and the packet's state afterwards.
 */
data class RedPacketGrabResult(
    @SerializedName("number") val number: Long = 0,
    @SerializedName("grabStatus") val grabStatus: Int = 0,
    @SerializedName("money") val money: String = ""
)
