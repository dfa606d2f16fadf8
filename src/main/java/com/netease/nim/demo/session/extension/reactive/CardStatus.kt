/*
 * Holds one card's state as returned by the query call, and every field has a default so a missing
 * key gives an empty value.
 */
package com.netease.nim.demo.session.extension.reactive

import com.google.gson.annotations.SerializedName

data class CardStatus(
    @SerializedName("cardId") val cardId: String = "",
    @SerializedName("checked") val checked: Boolean = false,
    @SerializedName("content") val content: Content = Content(),
    @SerializedName("styleType") val styleType: Int = 0
)
