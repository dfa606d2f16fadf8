/*
 * Text, button label and button link shared by CardStatus and NotifyResponse, each defaulting to
 * empty.
 */
package com.netease.nim.demo.session.extension.reactive

import com.google.gson.annotations.SerializedName

data class Content(
    @SerializedName("buttonLink") val buttonLink: String = "",
    @SerializedName("buttonText") val buttonText: String = "",
    @SerializedName("text") val text: String = ""
)
