/*
 * Calls the team robot endpoints through a service that BackendService builds from TeamRobotApi,
 * passes each answer through ApiTransformer and unwraps its data, so callers get plain lists or
 * one robot item. Callers reach one shared instance through getInstance.
 */
package com.netease.nim.uikit.business.team.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.netease.nim.uikit.business.team.model.GetRobotInfoRequest
import com.netease.nim.uikit.business.team.model.SearchRobotRequest
import com.netease.nim.uikit.business.team.model.TeamRobotItem
import com.netease.nim.uikit.business.team.model.TeamRobotListItem
import io.reactivex.Observable

/**
 * The team robot endpoints, answering their data.
 */
class TeamRobotApiRepository : ITeamRobotApiRepository {

    /**
     * Built on first use, so the service is created only when an endpoint is first called.
     */
    private val api: TeamRobotApi by lazy {
        BackendService.instance.createService(TeamRobotApi::class.java)
    }

    /**
     * A missing data list becomes an empty list, so subscribers get an empty result rather than
     * null; searchTeamRobot does the same.
     */
    override fun getAllVisibleRangeTeamRobot(): Observable<List<TeamRobotListItem>> =
        api.getAllVisibleRangeTeamRobot().compose(ApiTransformer()).map { it.data ?: emptyList() }

    override fun searchTeamRobot(request: SearchRobotRequest): Observable<List<TeamRobotListItem>> =
        api.searchTeamRobot(request).compose(ApiTransformer()).map { it.data ?: emptyList() }

    override fun getRobotInfo(request: GetRobotInfoRequest): Observable<TeamRobotItem> =
        api.getRobotInfo(request).compose(ApiTransformer()).map { it.data }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so every getInstance call returns the same
         * repository.
         */
        private val shared: ITeamRobotApiRepository by lazy { TeamRobotApiRepository() }

        @JvmStatic
        fun getInstance(): ITeamRobotApiRepository = shared
    }
}
