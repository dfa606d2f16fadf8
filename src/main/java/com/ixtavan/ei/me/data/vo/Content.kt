/*
 * A title and content text pair mapped from JSON; missing keys leave empty strings.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

data class Content(
    @SerializedName("content") val content: String = "",
    @SerializedName("title") val title: String = ""
)
