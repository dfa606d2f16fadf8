package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * The team behind a scanned join code, and whether the scanner is in it already.
 */
data class ScanTeamQrcodeResponseData(
    @SerializedName("teamId") val teamId: String = "",
    @SerializedName("teamName") val teamName: String = "",
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("memberCount") val memberCount: Int = 0,
    @SerializedName("isMember") val isMember: Boolean = false
)
