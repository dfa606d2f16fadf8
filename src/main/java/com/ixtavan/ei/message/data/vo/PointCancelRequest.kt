/*
 * Request body naming a team and one message by its numeric server id and string client id.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class PointCancelRequest(
        @SerializedName("teamImId") val teamImId: String,
        @SerializedName("messageIdServer") val messageIdServer: Long,//消息id
        @SerializedName("messageIdClient") val messageIdClient: String //消息id
)
