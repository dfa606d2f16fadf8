/*
 * Value-equal pair of a session id and a session type, which default to empty and zero.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class Session(
    @SerializedName("sessionId")
    val sessionId: String = "",
    @SerializedName("sessionType")
    val sessionType: Int = 0
)
