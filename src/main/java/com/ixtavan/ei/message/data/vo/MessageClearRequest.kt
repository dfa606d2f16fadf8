/*
 * Gson request body naming one session by type and target, plus a numeric clearTime that goes with
 * it.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class MessageClearRequest(
        @SerializedName("toSessionType") val toSessionType: String,//会话类型 TEAM或P2P
        @SerializedName("toSessionObject") val toSessionObject: String,//群id/salesId/supporterId
        @SerializedName("clearTime") val clearTime: Number


)
