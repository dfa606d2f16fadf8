/*
 * Implements IMeetingApiRepository by passing each call straight to a Retrofit service built by
 * MeetingBackendService. Meeting log entries go to VideoApi, and every other call goes to
 * MeetingApi. Unlike WorkspaceRepository, no transformer or mapping is applied, so callers get the
 * API's response wrapper types unchanged. Parameter names change in some places, such as
 * speakerRequest for a search, but each request object is forwarded as given.
 */
package com.ixtavan.ei.workbench.meeting.repo

import com.ixtavan.ei.common.data.api.VideoApi
import com.ixtavan.ei.common.data.vo.AddMeetingLogRequest
import com.ixtavan.ei.common.http.HttpNoDataResponse
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.http.MeetingBackendService
import com.ixtavan.ei.workbench.meeting.api.MeetingApi
import com.ixtavan.ei.workbench.meeting.vo.CreateCommonMeetingRequest
import com.ixtavan.ei.workbench.meeting.vo.DeleteMeetingRequest
import com.ixtavan.ei.workbench.meeting.vo.EditCommonMeetingRequest
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingListRequest
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingMessageRequest
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingPlaybackRequest
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingQRCodeResponse
import com.ixtavan.ei.workbench.meeting.vo.MeetingMessageListModelResponse
import com.ixtavan.ei.workbench.meeting.vo.MeetingModelResponse
import com.ixtavan.ei.common.data.vo.MeetingPlaybackModelResponse
import com.ixtavan.ei.workbench.meeting.vo.ObtainMeetingMessageModelResponse
import com.ixtavan.ei.workbench.meeting.vo.SearchRequest
import com.ixtavan.ei.workbench.meeting.vo.SearchResultListModelResponse
import io.reactivex.Observable

class MeetingApiRepository : IMeetingApiRepository {
    companion object {
        /**
         * This is a synchronized lazy singleton. Going through INSTANCE means the service proxies
         * are built once, since each new repository would create its own.
         */
        val INSTANCE: IMeetingApiRepository by lazy { MeetingApiRepository() }
    }

    /**
     * Both proxies come from the same MeetingBackendService and are created on first use, so a
     * proxy whose API is never called is never built.
     */
    private val meetingApi: MeetingApi by lazy { MeetingBackendService.INSTANCE.createService(MeetingApi::class.java) }
    private val videoApi: VideoApi by lazy { MeetingBackendService.INSTANCE.createService(VideoApi::class.java) }

    override fun addMeetingLog(addMeetingLogRequest: AddMeetingLogRequest): Observable<HttpNoDataResponse> {
        return videoApi.addMeetingLog(addMeetingLogRequest)
    }

    override fun createCommonMeeting(request: CreateCommonMeetingRequest): Observable<MeetingModelResponse> {
        return meetingApi.createCommonMeeting(request)
    }

    override fun deleteMeeting(deleteMeetingRequest: DeleteMeetingRequest): Observable<HttpNoDataResponse> {
        return meetingApi.deleteVideoMeeting(deleteMeetingRequest)
    }

    override fun editorCommonMeeting(request: EditCommonMeetingRequest): Observable<MeetingModelResponse> {
        return meetingApi.editorCommonMeeting(request)
    }

    override fun getMeetingList(request: GetMeetingListRequest): Observable<MeetingMessageListModelResponse> {
        return meetingApi.getMeetingList(request)
    }

    override fun getMeetingPlaybackInfo(request: GetMeetingPlaybackRequest): Observable<MeetingPlaybackModelResponse> {
        return meetingApi.getMeetingPlaybackInfo(request)
    }

    override fun getSignatureQRCode(meetingId: String): Observable<GetMeetingQRCodeResponse> {
        // This is the only call here that passes a token itself. The header value is built when
        // this method runs, not when the Observable is subscribed, so a token refreshed in between
        // is not used. For example, an accessToken of abc yields "Bearer abc".
        return meetingApi.getSignatureQRCode(meetingId, "Bearer " + AuthManager.instance.accessToken)
    }

    override fun getVideoMeetingMessage(request:GetMeetingMessageRequest): Observable<ObtainMeetingMessageModelResponse> {
        return meetingApi.getVideoMeetingMessage(request)
    }

    override fun searchList(speakerRequest: SearchRequest): Observable<SearchResultListModelResponse> {
        return meetingApi.searchList(speakerRequest)
    }
}
