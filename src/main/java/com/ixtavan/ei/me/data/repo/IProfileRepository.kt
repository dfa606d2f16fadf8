/*
 * Declares the profile data calls behind the Me tab: reads of the user's own and other employees'
 * details and settings, and writes whose outcome comes back as a Boolean or a response object.
 * Each result is delivered through an RxJava Observable that the caller subscribes to.
 */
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

import io.reactivex.Observable

import okhttp3.MultipartBody.Part as MultipartBodyPart

import retrofit2.http.Body

/**
 * Profile operations for the Me tab, each returning the result as Observable.
 */
interface IProfileRepository {
    fun getMyselfEmployeeInfo(): Observable<MyselfEmployeeInfo>
    /**
     * Looks up another employee by imCode, unlike getMyselfEmployeeInfo, which takes no key.
     */
    fun getEmployeeInfo(imCode: String): Observable<EmployeeDetail>
    fun getIsShowPhoneNumber(): Observable<IsShowPhoneNumberBean>
    fun setIsShowPhoneNumber(saveIsShow: SetShowPhoneNumberRequest): Observable<Boolean>
    fun helpAndFeedback(): Observable<HelpAndFeedbackResponseInfo>
    fun savePersons(personId: String, isAt: String): Observable<Any>
    fun getWaterMarkConfig(): Observable<String>
    fun randomGetContent(): Observable<SoulChickenSoup>
    /**
     * Unlike the other calls, this keeps the full HttpResponse envelope rather than a plain
     * payload.
     */
    fun saveLog(saveLogData: SaveLogRequest): Observable<HttpResponse<Any>>

    fun meTabInfo(): Observable<MeTabInfo>

    fun setFrequenter(imCode: String, type: Int): Observable<Boolean>

    fun thumbUp(@Body request: ThumbUpRequest):Observable<Boolean>

    fun saveSignature(request: SaveSignatureRequest):Observable<Boolean>

    /**
     * Uploads the avatar as one multipart part and returns the resulting SetAvatarBean.
     */
    fun setAvatar(part: MultipartBodyPart):Observable<SetAvatarBean>
}
