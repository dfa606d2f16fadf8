/*
 * Request body for saving a log entry, serialized by Gson; every field defaults to an empty
 * string.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

class SaveLogRequest(
        @SerializedName("url") val url: String = "",
        @SerializedName("name") val name: String = "",
        @SerializedName("clientType") val clientType: String = "",
        @SerializedName("encryptKey") val encryptKey: String = "")
