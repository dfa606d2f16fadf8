/*
 * Gson request body naming one message to revoke by its sender, session, client id, server id and
 * creation time.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * apnsCollapseId is the only nullable field, and Gson leaves null fields out of the JSON unless
 * serializeNulls is turned on.
 */
class MessageForceRevokeRequest(
        @SerializedName("toSessionType") val toSessionType: Number,
        @SerializedName("fromImCode") val fromImCode: String,
        @SerializedName("toSessionObject") val toSessionObject: String,
        @SerializedName("messageIdClient") val messageIdClient: String,
        @SerializedName("messageIdServer") val messageIdServer: String,
        @SerializedName("messageCreateTime") val messageCreateTime: Number,
        @SerializedName("apnsCollapseId") val apnsCollapseId: String?
)
