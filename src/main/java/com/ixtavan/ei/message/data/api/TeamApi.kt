/*
 * Declares Retrofit endpoints for team settings: updating a member's info, reading the member
 * limit, creating and scanning a team QR code, joining a team, and changing the visibility of
 * members and of the team number. Scanning and joining take the same request type and return the
 * same response type.
 */
package com.ixtavan.ei.message.data.api

import com.ixtavan.ei.common.data.vo.TeamMemberVisibleRequest
import com.ixtavan.ei.common.data.vo.TeamNumberVisibleRequest
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.message.data.vo.MemberUpdateRequest
import com.ixtavan.ei.message.data.vo.ScanTeamQrcodeRequest
import com.ixtavan.ei.message.data.vo.ScanTeamQrcodeResponse
import com.ixtavan.ei.message.data.vo.TeamMaxMemberResponse
import com.ixtavan.ei.message.data.vo.TeamQrcodeRequest
import com.ixtavan.ei.message.data.vo.TeamQrcodeResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * joinTeamQrcode's path starts with a slash, so Retrofit resolves it from the host root instead of
 * appending it to the base URL's path. The other paths here are relative.
 */
interface TeamApi {
    /**
     * Returns only the common HttpResponse wrapper, with no typed payload.
     */
    @POST("ei-im-logic/m/team/updateMemberInfo")
    fun updateMemberInfo(@Body request: MemberUpdateRequest): Observable<HttpResponse<Any>>

    /**
     * 获取群人数上限
     */
    @POST("ei-im-logic/m/team/limitPeopleNumber")
    fun getTeamMaxMember(): Observable<TeamMaxMemberResponse>

    /**
     * 生成群二维码
     */
    @POST("ei-im-logic/m/team/createTeamQrcode")
    fun getTeamQrcode(@Body request: TeamQrcodeRequest): Observable<TeamQrcodeResponse>

    /**
     * 扫群二维码
     */
    @POST("ei-im-logic/m/team/scanTeamQrcode")
    fun scanTeamQrcode(@Body request: ScanTeamQrcodeRequest): Observable<ScanTeamQrcodeResponse>

    /**
     * 加入群chatId
     */
    @POST("/ei-im-logic/m/team/joinTeam")
    fun joinTeamQrcode(@Body request: ScanTeamQrcodeRequest): Observable<ScanTeamQrcodeResponse>

    /**
     * 群成员可见度改变
     */
    @POST("ei-im-logic/m/team/setTeamMemberVisible")
    fun setTeamMemberVisible(@Body request: TeamMemberVisibleRequest): Observable<HttpResponse<Any>>

    /**
     * 群号可见度改变
     */
    @POST("ei-im-logic/m/team/setTeamMemberVisible")
    fun setTeamNumberVisible(@Body request: TeamNumberVisibleRequest): Observable<HttpResponse<Any>>
}
