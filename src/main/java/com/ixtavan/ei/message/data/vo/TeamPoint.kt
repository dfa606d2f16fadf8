/*
 * Carries the point record found under TeamExtension's point key. Each field defaults to 0 or an
 * empty string when the constructor call omits it.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class TeamPoint(
        @SerializedName("sId") val sId: Long = 0L,

        @SerializedName("cId") val cId: String = "",

        @SerializedName("msgFrom") val msgFrom: String = "",

        @SerializedName("msgTime") val msgTime: Long = 0L,

        @SerializedName("time") val time: Long = 0L,

        @SerializedName("imCode") val imCode: String = ""
)
