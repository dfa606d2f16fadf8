package com.ixtavan.ei.workbench.meeting.api

import com.ixtavan.ei.common.data.vo.MeetingPlaybackModelResponse
import com.ixtavan.ei.common.http.HttpNoDataResponse
import com.ixtavan.ei.workbench.meeting.vo.CreateCommonMeetingRequest
import com.ixtavan.ei.workbench.meeting.vo.DeleteMeetingRequest
import com.ixtavan.ei.workbench.meeting.vo.EditCommonMeetingRequest
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingListRequest
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingMessageRequest
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingPlaybackRequest
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingQRCodeResponse
import com.ixtavan.ei.workbench.meeting.vo.MeetingMessageListModelResponse
import com.ixtavan.ei.workbench.meeting.vo.MeetingModelResponse
import com.ixtavan.ei.workbench.meeting.vo.ObtainMeetingMessageModelResponse
import com.ixtavan.ei.workbench.meeting.vo.SearchRequest
import com.ixtavan.ei.workbench.meeting.vo.SearchResultListModelResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The meeting host, beside VideoApi: leading slashes resolve from the host root.
 */
interface MeetingApi {

    /**
     * 会议列表：状态、关键字、时间段、分页
     */
    @POST("/mobile/meeting/list.json")
    fun getMeetingList(@Body request: GetMeetingListRequest): Observable<MeetingMessageListModelResponse>

    /**
     * 创建会议
     */
    @POST("/mobile/meeting/create.json")
    fun createCommonMeeting(@Body request: CreateCommonMeetingRequest): Observable<MeetingModelResponse>

    /**
     * 编辑会议
     */
    @POST("/mobile/meeting/edit.json")
    fun editorCommonMeeting(@Body request: EditCommonMeetingRequest): Observable<MeetingModelResponse>

    /**
     * 删除会议
     */
    @POST("/mobile/meeting/delete.json")
    fun deleteVideoMeeting(@Body request: DeleteMeetingRequest): Observable<HttpNoDataResponse>

    /**
     * 会议详情，编辑会议时回填
     */
    @POST("/mobile/meeting/info.json")
    fun getVideoMeetingMessage(@Body request: GetMeetingMessageRequest): Observable<ObtainMeetingMessageModelResponse>

    /**
     * 搜索主讲人、参会人
     */
    @POST("/mobile/meeting/searchUser.json")
    fun searchList(@Body request: SearchRequest): Observable<SearchResultListModelResponse>

    /**
     * 签到二维码
     */
    @GET("/mobile/meeting/signature/qrcode.json")
    fun getSignatureQRCode(@Query("id") meetingId: String, @Header("Authorization") authorization: String): Observable<GetMeetingQRCodeResponse>

    /**
     * 获取回放信息
     */
    @POST("/mobile/meeting/playback/info.json")
    fun getMeetingPlaybackInfo(@Body request: GetMeetingPlaybackRequest): Observable<MeetingPlaybackModelResponse>
}
