package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.data.vo.TeamMemberVisibleRequest
import com.ixtavan.ei.common.data.vo.TeamNumberVisibleRequest
import com.ixtavan.ei.message.data.vo.MemberUpdateRequest
import com.ixtavan.ei.message.data.vo.ScanTeamQrcodeRequest
import com.ixtavan.ei.message.data.vo.ScanTeamQrcodeResponseData
import com.ixtavan.ei.message.data.vo.TeamMaxMemberResponseData
import com.ixtavan.ei.message.data.vo.TeamQrcodeRequest
import com.ixtavan.ei.message.data.vo.TeamQrcodeResponseBean

import g.c.i_2

/**
 * Every result type is nullable, so callers must handle a missing payload.
 */
interface ITeamApiRepository {
    /**
     * Both visibility request types come from the common data package.
     */
    fun setTeamMemberVisible(request: TeamMemberVisibleRequest): i_2<Any?>

    fun setTeamNumberVisible(request: TeamNumberVisibleRequest): i_2<Any?>

    fun updateMemberInfo(request: MemberUpdateRequest): i_2<Any?>

    fun getTeamQrcode(request: TeamQrcodeRequest): i_2<TeamQrcodeResponseBean?>

    /**
     * Scan and join share the request and response types and differ only in the method called.
     */
    fun scanTeamQrcode(request: ScanTeamQrcodeRequest): i_2<ScanTeamQrcodeResponseData?>

    fun joinTeamQrcode(request: ScanTeamQrcodeRequest): i_2<ScanTeamQrcodeResponseData?>

    fun getMaxTeamMemberNumber(): i_2<TeamMaxMemberResponseData?>
}
