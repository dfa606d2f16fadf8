/*
 * Body posted to the click endpoint, naming the card and the pressed button key, with every field
 * defaulting to an empty string.
 */
package com.netease.nim.demo.session.extension.reactive

import com.google.gson.annotations.SerializedName

data class ClickRequest(
    @SerializedName("sessionType") val sessionType: String = "",
    @SerializedName("fromNumber") val fromNumber: String = "",
    @SerializedName("cardId") val cardId: String = "",
    @SerializedName("buttonKey") val buttonKey: String = "",
)
