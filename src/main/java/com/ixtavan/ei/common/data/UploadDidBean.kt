/*
 * Gson model that pairs a url with a uuid, mapped by their JSON field names.
 */
package com.ixtavan.ei.common.data

import com.google.gson.annotations.SerializedName

data class UploadDidBean(
    @SerializedName("url")
    val url: String,
    @SerializedName("uuid")
    val uuid: String
)
