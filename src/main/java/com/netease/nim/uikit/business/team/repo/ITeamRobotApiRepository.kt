/*
 * Declares the repository contract for team robots: the visible-range list, a filtered search and
 * one robot's details, each delivered as an RxJava Observable of model items.
 */
package com.netease.nim.uikit.business.team.repo

import com.netease.nim.uikit.business.team.model.GetRobotInfoRequest
import com.netease.nim.uikit.business.team.model.SearchRobotRequest
import com.netease.nim.uikit.business.team.model.TeamRobotItem
import com.netease.nim.uikit.business.team.model.TeamRobotListItem

import io.reactivex.Observable
interface ITeamRobotApiRepository {

    fun getAllVisibleRangeTeamRobot(): Observable<List<TeamRobotListItem>>

    fun searchTeamRobot(request: SearchRobotRequest): Observable<List<TeamRobotListItem>>

    fun getRobotInfo(request: GetRobotInfoRequest): Observable<TeamRobotItem>

}
