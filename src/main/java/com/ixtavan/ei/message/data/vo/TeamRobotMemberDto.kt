/*
 * Holds the robot count that TeamExtension keeps in teamRobotMemberDto. The count has no default.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class TeamRobotMemberDto(
    @SerializedName("teamRobotCount")
    var teamRobotCount: Int
)
