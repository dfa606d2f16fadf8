package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.me.data.vo.EmployeeDetail
import com.ixtavan.ei.me.data.vo.HelpAndFeedbackResponseInfo
import com.ixtavan.ei.me.data.vo.IsShowPhoneNumberBean
import com.ixtavan.ei.me.data.vo.MeTabInfo
import com.ixtavan.ei.me.data.vo.MyselfEmployeeInfo
import com.ixtavan.ei.me.data.vo.SaveLogRequest
import com.ixtavan.ei.me.data.vo.SaveSignatureRequest
import com.ixtavan.ei.me.data.vo.SetAvatarBean
import com.ixtavan.ei.me.data.vo.SetShowPhoneNumberRequest
import com.ixtavan.ei.me.data.vo.SoulChickenSoup
import com.ixtavan.ei.me.data.vo.ThumbUpRequest

import g.c.i_2

import j.c0.b_2 as MultipartBodyPart

import m.s.a_2 as Body

/**
 * Profile operations for the Me tab, each returning the result as i_2.
 */
interface IProfileRepository {
    fun getMyselfEmployeeInfo(): i_2<MyselfEmployeeInfo>
    fun getEmployeeInfo(imCode: String): i_2<EmployeeDetail>
    fun getIsShowPhoneNumber(): i_2<IsShowPhoneNumberBean>
    fun setIsShowPhoneNumber(saveIsShow: SetShowPhoneNumberRequest): i_2<Boolean>
    fun helpAndFeedback(): i_2<HelpAndFeedbackResponseInfo>
    /**
     * isAt goes as a String, not a Boolean; keep the format callers already send.
     */
    fun savePersons(personId: String, isAt: String): i_2<Any>
    /**
     * Watermark config arrives as a raw String, left for the caller to parse.
     */
    fun getWaterMarkConfig(): i_2<String>
    fun randomGetContent(): i_2<SoulChickenSoup>
    fun saveLog(saveLogData: SaveLogRequest): i_2<HttpResponse<Any>>

    fun meTabInfo(): i_2<MeTabInfo>

    fun setFrequenter(imCode: String, type: Int): i_2<Boolean>

    fun thumbUp(@Body request: ThumbUpRequest):i_2<Boolean>

    fun saveSignature(request: SaveSignatureRequest):i_2<Boolean>

    /**
     * The avatar is uploaded as one multipart part, built by the caller.
     */
    fun setAvatar(part: MultipartBodyPart):i_2<SetAvatarBean>
}
