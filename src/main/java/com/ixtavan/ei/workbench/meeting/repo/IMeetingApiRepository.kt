/*
 * Declares the meeting calls the view models make. Each returns the server's whole envelope type,
 * unlike CustomServiceApiRepository's unwrapping, so callers check code and msg themselves, as
 * MeetingQRCodeViewModel does. CommonMeetingViewModel forwards its create, edit and detail calls
 * through here, and the factories hand one repository to each view model they build.
 */
package com.ixtavan.ei.workbench.meeting.repo

import com.ixtavan.ei.common.data.vo.AddMeetingLogRequest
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

/** The meeting host's calls, envelopes as answered. */
interface IMeetingApiRepository {
    fun addMeetingLog(addMeetingLogRequest: AddMeetingLogRequest): Observable<HttpNoDataResponse>
    fun createCommonMeeting(request: CreateCommonMeetingRequest): Observable<MeetingModelResponse>
    fun deleteMeeting(deleteMeetingRequest: DeleteMeetingRequest): Observable<HttpNoDataResponse>
    fun editorCommonMeeting(request: EditCommonMeetingRequest): Observable<MeetingModelResponse>
    fun getMeetingList(request: GetMeetingListRequest): Observable<MeetingMessageListModelResponse>
    fun getMeetingPlaybackInfo(request: GetMeetingPlaybackRequest): Observable<MeetingPlaybackModelResponse>
    /**
     * Takes only the meeting id, while MeetingApi.getSignatureQRCode also takes an Authorization
     * header value. The envelope's data is the text that MeetingQRCodeViewModel draws as a QR
     * code.
     */
    fun getSignatureQRCode(meetingId: String): Observable<GetMeetingQRCodeResponse>
    fun getVideoMeetingMessage(request: GetMeetingMessageRequest): Observable<ObtainMeetingMessageModelResponse>
    /**
     * The answer's data list may be null; the speaker picker treats null as no results.
     */
    fun searchList(speakerRequest: SearchRequest): Observable<SearchResultListModelResponse>
}
