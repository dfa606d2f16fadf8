/*
 * Retrofit interface whose one call POSTs a TeamSearchRequest body and emits the parsed
 * EmployeeSearchResponse through an RxJava Observable.
 */
package com.netease.nim.uikit.business.team.model

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface TeamSearchApi {

    /**
     * POST eiQuery/team/getTeamMemberList
     *
     * 搜索群成员
     */
    @POST("eiQuery/team/getTeamMemberList")
    fun memberSearchInTeam(@Body request: TeamSearchRequest): Observable<EmployeeSearchResponse>

}
