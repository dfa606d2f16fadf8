package com.ixtavan.ei.contact.data.api

import com.ixtavan.ei.contact.data.vo.TeamResponse

import io.reactivex.Observable

import retrofit2.http.POST

/**
 * @Description: 群接口
 */
interface GroupApi {

    /**
     * 拥有
     */
    @POST("ei-im-logic/m/team/getMyTeam")
    fun getOwnedGroup(): Observable<TeamResponse>
}
