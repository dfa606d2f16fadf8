/*
 * Declares the profile and settings HTTP calls as a Retrofit service. Each method is a POST to a
 * path resolved against the base URL of the Retrofit instance that creates it, and it returns an
 * RxJava Observable that sends the request only when subscribed. Paths are grouped by backend
 * service prefix: organization, commons and serve-management. Methods with a @Body parameter
 * serialize that object through the configured converter, and methods without one send an empty
 * POST.
 */
package com.ixtavan.ei.me.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.me.data.vo.EmployeeInfoRequest
import com.ixtavan.ei.me.data.vo.EmployeeInfoResponse
import com.ixtavan.ei.me.data.vo.HelpAndFeedbackResponse
import com.ixtavan.ei.me.data.vo.IsShowPhoneNumberResponse
import com.ixtavan.ei.me.data.vo.MeTabInfoResponse
import com.ixtavan.ei.me.data.vo.MyselfEmployeeInfoResponse
import com.ixtavan.ei.me.data.vo.SaveLogRequest
import com.ixtavan.ei.me.data.vo.SavePersonsRequest
import com.ixtavan.ei.me.data.vo.SaveSignatureRequest
import com.ixtavan.ei.me.data.vo.SaveSignatureResponse
import com.ixtavan.ei.me.data.vo.SetAvatarResponse
import com.ixtavan.ei.me.data.vo.SetFrequenterRequest
import com.ixtavan.ei.me.data.vo.SetFrequenterResponse
import com.ixtavan.ei.me.data.vo.SetShowPhoneNumberRequest
import com.ixtavan.ei.me.data.vo.SetShowPhoneNumberResponse
import com.ixtavan.ei.me.data.vo.SoulChickenSoupResponse
import com.ixtavan.ei.me.data.vo.ThumbUpRequest
import com.ixtavan.ei.me.data.vo.ThumbUpResponse

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ProfileApi {

    /**
     * The payload type is Any, so nothing in the response body is mapped to a specific class.
     */
    @POST("ei-organization-logic/m/personalSpecialSetting/savePersons")
    fun savePersons(@Body savePersonsRequest: SavePersonsRequest): Observable<HttpResponse<Any>>

    @POST("ei-organization-logic/m/employee/getEmployeeByImCode")
    fun getEmployeeInfo(@Body infoRequest: EmployeeInfoRequest): Observable<EmployeeInfoResponse>

    @POST("ei-organization-logic/m/employee/setSignature")
    fun saveSignature(@Body signatureRequest: SaveSignatureRequest): Observable<SaveSignatureResponse>

    @POST("ei-commons-logic/heartLanguage/randomGetContent")
    fun randomGetContent(): Observable<SoulChickenSoupResponse>

    @POST("ei-serve-management-logic/serviceRobot/helpAndFeedback")
    fun helpAndFeedback(): Observable<HelpAndFeedbackResponse>

    @POST("ei-organization-logic/m/mine/allMsg")
    fun meTabInfo(): Observable<MeTabInfoResponse>

    @POST("ei-commons-logic/heartLanguage/thumbUp")
    fun thumbUp(@Body saveRequest: ThumbUpRequest): Observable<ThumbUpResponse>

    @POST("ei-organization-logic/m/employee/setFrequenter")
    fun setFrequenter(@Body setFrequenterRequest: SetFrequenterRequest): Observable<SetFrequenterResponse>

    @POST("ei-organization-logic/m/employee/getMyselfEmployeeInfo")
    fun getMyselfEmployeeInfo(): Observable<MyselfEmployeeInfoResponse>

    @POST("ei-organization-logic/m/salvageLog/save")
    fun saveLog(@Body collectLog: SaveLogRequest): Observable<HttpResponse<Any>>

    /**
     * Writes through the setEmployeeSetting path, and getIsShowPhoneNumber reads from the matching
     * getEmployeeSetting path.
     */
    @POST("ei-organization-logic/m/employee/setEmployeeSetting")
    fun setIsShoePhoneNumber(@Body showPhoneNumberRequest: SetShowPhoneNumberRequest): Observable<SetShowPhoneNumberResponse>

    @POST("ei-organization-logic/m/employee/getEmployeeSetting")
    fun getIsShowPhoneNumber(): Observable<IsShowPhoneNumberResponse>

    @Multipart
    @POST("ei-organization-logic/m/employee/setAvatar")
    fun setAvatar(@Part file: MultipartBody.Part): Observable<SetAvatarResponse>

    /**
     * The watermark configuration comes back as a plain String inside HttpResponse rather than as
     * a typed object.
     */
    @POST("ei-organization-logic/m/watermark/get")
    fun getWaterMarkConfig(): Observable<HttpResponse<String>>
}
