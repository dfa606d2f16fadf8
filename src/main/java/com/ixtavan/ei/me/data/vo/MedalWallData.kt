/*
 * Medal wall payload with the owner's name, avatar and remark plus their MedalDetailsInWall
 * entries.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so absent keys stay empty strings or an empty list.
 */
data class MedalWallData(
    @SerializedName("name") val name: String = "",
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("avatarThumb") val avatarThumb: String = "",
    @SerializedName("remark") val remark: String = "",
    @SerializedName("medalDetails") val medalDetails: List<MedalDetailsInWall> = arrayListOf()
)
