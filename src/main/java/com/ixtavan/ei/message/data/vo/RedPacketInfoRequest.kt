package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Names one red packet by its number.
 */
data class RedPacketInfoRequest(
    @SerializedName("number") val number: Long
)
