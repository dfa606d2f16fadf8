/*
 * Gson-mapped pair of teamId and clickAvatar strings, each empty by default.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

data class GoTuTeam(
    @SerializedName("teamId")
    val teamId: String = "",
    @SerializedName("clickAvatar")
    val clickAvatar: String = "",
)
