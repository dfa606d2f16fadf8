/*
 * Holds a team's extension data, read through Gson from JSON keys such as point and receipt. Every
 * field has a default: receipt is 0, both visibility flags are true, and point and robot info are
 * null. Callers read the flags directly and use isCustomReceiptTeam to test receipt.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 扩展字段
 * 1、上班打卡：{"point":{"msgFrom":"mobile","imCode":"@I@","sId":1531393885000,"msgTime":1531393885000,"cId":"0090aaf8429c1059b11e30635c608bcd","time":1531209600000}}
 * */
class TeamExtension(
    @SerializedName("point")
    var point: TeamPoint? = null,

    @SerializedName("receipt")
    val receipt: Long = 0, // 是否展示接受情况

    @SerializedName("teamRobotMemberDto")
    val teamRobotMemberDto: TeamRobotMemberDto? = null,

    // 群号是否被显示
    @SerializedName("teamNumberVisible")
    val isTeamNumberVisible: Boolean = true,

    // 群成员是否被显示
    @SerializedName("teamMemberVisible")
    val isTeamMemberVisible: Boolean = true
) {
    /**
     * Any nonzero receipt counts as true, so both 1 and -1 do. Only 0 gives false.
     */
    fun isCustomReceiptTeam(): Boolean {
        return receipt != 0L
    }

    override fun toString(): String {
        return "TeamExtension(point=$point, receipt=$receipt, teamRobotMemberDto=$teamRobotMemberDto, isTeamNumberVisible=$isTeamNumberVisible, isTeamMemberVisible=$isTeamMemberVisible)"
    }
}
