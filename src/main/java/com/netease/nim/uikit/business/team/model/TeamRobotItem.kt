/*
 * Gson model of a single robot, the payload type of TeamRobotResponse.
 */
package com.netease.nim.uikit.business.team.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; isInTeam is
 * the only var and has no SerializedName.
 */
data class TeamRobotItem(
        @SerializedName("avatar")
        val avatar: String = "",
        @SerializedName("description")
        val description: String ="",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("number")
        val number: Long = 0L,
        @SerializedName("robotStatus")
        val robotStatus: String ="",
        @SerializedName("imCode")
        val imCode: String = "",
        var isInTeam: Boolean =false
)
