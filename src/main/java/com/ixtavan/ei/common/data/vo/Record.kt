/*
 * Gson data class that maps one record's eight JSON fields onto string properties.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default of "", so Kotlin also emits a no-argument constructor for
 * reflective creation.
 */
data class Record(
    @SerializedName("collectType") val collectType: String="",
    @SerializedName("content") val content: String="",
    @SerializedName("extension") val extension: String="",
    @SerializedName("fromClientType") val fromClientType: String="",
    @SerializedName("id") val id: String="",
    @SerializedName("messageId") val messageId: String="",
    @SerializedName("messageType") val messageType: String="",
    @SerializedName("updateTime") val updateTime: String=""
)
