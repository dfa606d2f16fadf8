package com.netease.nim.uikit.business.team.repo

import com.netease.nim.uikit.business.team.model.GetRobotInfoRequest
import com.netease.nim.uikit.business.team.model.SearchRobotRequest
import com.netease.nim.uikit.business.team.model.TeamRobotListResponse
import com.netease.nim.uikit.business.team.model.TeamRobotResponse

import g.c.i_2

import m.s.a_2
import m.s.o

/**
 * Raw endpoint declarations. Results come as the response wrappers TeamRobotListResponse and
 * TeamRobotResponse, unlike the item types in ITeamRobotApiRepository.
 */
interface TeamRobotApi {
    /**
     * 获取可以被邀请的群内机器人人列表接口
     */
    @o("ei-serve-management-logic/teamRobot/getAllVisibleRangeTeamRobot")
    fun getAllVisibleRangeTeamRobot(): i_2<TeamRobotListResponse>

    /**
     * 获取群内机器人列表搜索
     */
    @o("ei-serve-management-logic/teamRobot/searchTeamRobot")
    fun searchTeamRobot(@a_2 request: SearchRobotRequest): i_2<TeamRobotListResponse>

    /**
     * 获取机器人信息
     */
    @o("ei-serve-management-logic/teamRobot/getTeamRobotInfo")
    fun getRobotInfo(@a_2 request: GetRobotInfoRequest): i_2<TeamRobotResponse>

}
