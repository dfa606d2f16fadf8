/*
 * Request body with a user agent, a display number and a display name, all required non-null
 * strings.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class GetAuthCodeRequest(
    @JvmField
    @SerializedName("userAgent")
    val userAgent: String,
    @JvmField
    @SerializedName("displayNumber")
    val displayNumber: String,
    @JvmField
    @SerializedName("displayName")
    val displayName: String
)
