/*
 * Holds one media message record from the session search, read from JSON by Gson. It is
 * Serializable, so it can be put in a Bundle or Intent.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor that Gson uses, and
 * absent JSON keys keep these defaults. An explicit JSON null is still written, even into the
 * non-null fields; only extension, fileMd5 and fileName are typed nullable.
 */
data class ChattingMedia(
    @SerializedName("avatarThumb")
    val avatarThumb: String = "",
    @SerializedName("duration")
    val duration: Int = 0,
    @SerializedName("extension")
    val extension: String? = "",
    @SerializedName("fileMd5")
    val fileMd5: String? = "",
    @SerializedName("fileName")
    val fileName: String? = "",
    @SerializedName("fileSize")
    val fileSize: Long = 0,
    @SerializedName("fileUrl")
    val fileUrl: String = "",
    @SerializedName("height")
    val height: Int = 0,
    @SerializedName("idClient")
    val idClient: String = "",
    @SerializedName("imCode")
    val imCode: String = "",
    @SerializedName("messageId")
    val messageId: String = "",
    @SerializedName("messageType")
    val messageType: Int = 0,
    @SerializedName("senderDisplayNumber")
    val senderDisplayNumber: String = "",
    @SerializedName("senderName")
    val senderName: String = "",
    @SerializedName("sessionTime")
    val sessionTime: Long = 0,
    @SerializedName("width")
    val width: Int = 0
) : Serializable
