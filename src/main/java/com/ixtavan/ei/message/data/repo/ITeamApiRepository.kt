/*
 * Declares team calls for member and number visibility, member updates, team QR codes and the
 * member-count limit, each returning an RxJava Observable.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.data.vo.TeamMemberVisibleRequest
import com.ixtavan.ei.common.data.vo.TeamNumberVisibleRequest
import com.ixtavan.ei.message.data.vo.MemberUpdateRequest
import com.ixtavan.ei.message.data.vo.ScanTeamQrcodeRequest
import com.ixtavan.ei.message.data.vo.ScanTeamQrcodeResponseData
import com.ixtavan.ei.message.data.vo.TeamMaxMemberResponseData
import com.ixtavan.ei.message.data.vo.TeamQrcodeRequest
import com.ixtavan.ei.message.data.vo.TeamQrcodeResponseBean

import io.reactivex.Observable

interface ITeamApiRepository {
    /**
     * The two visibility calls and updateMemberInfo emit Any, so no typed result reaches the
     * caller.
     */
    fun setTeamMemberVisible(request: TeamMemberVisibleRequest): Observable<Any>

    fun setTeamNumberVisible(request: TeamNumberVisibleRequest): Observable<Any>

    fun updateMemberInfo(request: MemberUpdateRequest): Observable<Any>

    fun getTeamQrcode(request: TeamQrcodeRequest): Observable<TeamQrcodeResponseBean>

    /**
     * Scanning and joining take the same ScanTeamQrcodeRequest and emit the same
     * ScanTeamQrcodeResponseData, so a request built for a scan has the type a join needs.
     */
    fun scanTeamQrcode(request: ScanTeamQrcodeRequest): Observable<ScanTeamQrcodeResponseData>

    fun joinTeamQrcode(request: ScanTeamQrcodeRequest): Observable<ScanTeamQrcodeResponseData>

    /**
     * Takes no request and emits TeamMaxMemberResponseData.
     */
    fun getMaxTeamMemberNumber(): Observable<TeamMaxMemberResponseData>
}
