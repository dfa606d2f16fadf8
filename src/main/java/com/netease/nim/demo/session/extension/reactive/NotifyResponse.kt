/*
 * Carries a card's id, content, style type and sender fields, and a missing key falls back to an
 * empty string, zero or empty Content.
 */
package com.netease.nim.demo.session.extension.reactive

import com.google.gson.annotations.SerializedName

data class NotifyResponse(
    @SerializedName("cardId") val cardId: String = "",
    @SerializedName("content") val content: Content = Content(),
    @SerializedName("fromImCode") val fromImCode: String = "",
    @SerializedName("fromNumber") val fromNumber: String = "",
    @SerializedName("styleType") val styleType: Int = 0
)
