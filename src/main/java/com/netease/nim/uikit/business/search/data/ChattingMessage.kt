/*
 * Holds one chat record from the session search, mapped from JSON by Gson; unlike ChattingMedia,
 * it is not Serializable.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so absent keys keep these values; only avatarThumb is typed nullable.
 */
data class ChattingMessage(
    @SerializedName("avatarThumb")
    val avatarThumb: String? = "",
    @SerializedName("idClient")
    val idClient: String = "",
    @SerializedName("imCode")
    val imCode: String = "",
    @SerializedName("message")
    val message: String = "",
    @SerializedName("messageId")
    val messageId: String = "",
    @SerializedName("messageType")
    val messageType: Int = 0,
    @SerializedName("originalInformation")
    val originalInformation: String = "",
    @SerializedName("senderDisplayNumber")
    val senderDisplayNumber: String = "",
    @SerializedName("sessionTime")
    val sessionTime: Long = 0,
    @SerializedName("senderName")
    val senderName: String = "",
)
