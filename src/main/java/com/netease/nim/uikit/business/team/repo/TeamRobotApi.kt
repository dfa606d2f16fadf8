/*
 * Retrofit service mapping three team-robot POST endpoints to RxJava Observables of response
 * wrappers. The search and info calls send their request objects as the body.
 */
package com.netease.nim.uikit.business.team.repo

import com.netease.nim.uikit.business.team.model.GetRobotInfoRequest
import com.netease.nim.uikit.business.team.model.SearchRobotRequest
import com.netease.nim.uikit.business.team.model.TeamRobotListResponse
import com.netease.nim.uikit.business.team.model.TeamRobotResponse

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
interface TeamRobotApi {
    /**
     * 获取可以被邀请的群内机器人人列表接口
     */
    @POST("ei-serve-management-logic/teamRobot/getAllVisibleRangeTeamRobot")
    fun getAllVisibleRangeTeamRobot(): Observable<TeamRobotListResponse>

    /**
     * 获取群内机器人列表搜索
     */
    @POST("ei-serve-management-logic/teamRobot/searchTeamRobot")
    fun searchTeamRobot(@Body request: SearchRobotRequest): Observable<TeamRobotListResponse>

    /**
     * 获取机器人信息
     */
    @POST("ei-serve-management-logic/teamRobot/getTeamRobotInfo")
    fun getRobotInfo(@Body request: GetRobotInfoRequest): Observable<TeamRobotResponse>

}
