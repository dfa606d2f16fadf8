/*
 * Request body naming a team and one message by its server id, client id, time and sender. All
 * five fields are non-null and required when the object is built.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class PointSetRequest(
        @SerializedName("teamImId") val teamImId: String,//群imid
        @SerializedName("messageIdServer") val messageIdServer: Long,//消息id
        @SerializedName("messageIdClient") val messageIdClient: String,//消息id
        @SerializedName("messageTime") val messageTime: Long,
        @SerializedName("messageFrom") val messageFrom: String//教务imid

)
