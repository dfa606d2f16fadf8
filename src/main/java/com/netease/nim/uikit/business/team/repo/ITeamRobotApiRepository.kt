package com.netease.nim.uikit.business.team.repo

import com.netease.nim.uikit.business.team.model.GetRobotInfoRequest
import com.netease.nim.uikit.business.team.model.SearchRobotRequest
import com.netease.nim.uikit.business.team.model.TeamRobotItem
import com.netease.nim.uikit.business.team.model.TeamRobotListItem

import g.c.i_2

/**
 * Repository view of the team robot endpoints. Calls yield robot items rather than the response
 * wrappers.
 */
interface ITeamRobotApiRepository {

    fun getAllVisibleRangeTeamRobot(): i_2<List<TeamRobotListItem>>

    fun searchTeamRobot(request: SearchRobotRequest): i_2<List<TeamRobotListItem>>

    fun getRobotInfo(request: GetRobotInfoRequest): i_2<TeamRobotItem>

}
