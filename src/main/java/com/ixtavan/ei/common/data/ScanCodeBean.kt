package com.ixtavan.ei.common.data

import com.google.gson.annotations.SerializedName

/** What the backend says a scanned code is: a page to open (url) or an app action (type, data). */
class ScanCodeBean(
    @SerializedName("type") val type: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("data") val data: String? = null
)
