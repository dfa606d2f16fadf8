/*
 * Gson-mapped record of one message point: sender, client and server message ids, message and
 * update times, and a deleted flag, each JSON key matching its property name.
 */
package com.ixtavan.ei.message.session

import com.google.gson.annotations.SerializedName

data class PointChanged(
    @SerializedName("createImCode") val createImCode: String = "",
    @SerializedName("deleted") val deleted: Int = -1,
    @SerializedName("messageFrom") val messageFrom: String = "",
    @SerializedName("messageIdClient") val messageIdClient: String = "",
    @SerializedName("messageIdServer") val messageIdServer: Long = 0,
    @SerializedName("messageTime") val messageTime: Long = 0,
    @SerializedName("updateTime") val updateTime: Long = 0
)
