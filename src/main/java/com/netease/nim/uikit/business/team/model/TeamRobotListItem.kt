/*
 * Gson model of one robot in the list that TeamRobotListResponse wraps, with the same fields as
 * TeamRobotItem.
 */
package com.netease.nim.uikit.business.team.model

import com.google.gson.annotations.SerializedName

/**
 * With every parameter defaulted, a no-argument constructor exists; isInTeam alone is mutable, so
 * it can be changed after parsing.
 */
data class TeamRobotListItem(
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
