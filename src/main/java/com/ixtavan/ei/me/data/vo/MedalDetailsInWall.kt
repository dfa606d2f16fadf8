/*
 * A medal entry on the wall, where only medalNumber and grantTime map to JSON.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

data class MedalDetailsInWall(
    @SerializedName("medalNumber") val medalNumber: String = "",
    @SerializedName("grantTime") var grantTime: Long = 0,
    @Transient var name: String = "",
    @Transient var picUrl: String = "",
    @Transient var grantFormatTime: String = ""
)
