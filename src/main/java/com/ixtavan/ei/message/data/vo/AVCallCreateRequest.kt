/*
 * Gson request body for creating a call; @JvmField lets Java code read each property as a plain
 * public field with no getters.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class AVCallCreateRequest(
    @JvmField
    @SerializedName("callType")
    val callType: Int,
    @JvmField
    @SerializedName("sessionId")
    val sessionId: String,
    @JvmField
    @SerializedName("receiveId")
    val receiveId: List<String>,
    @JvmField
    @SerializedName("toSessionType")
    val toSessionType: Int,
)
