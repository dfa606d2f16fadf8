/*
 * Gives the video meeting screens list, playback, delete and logging calls by forwarding each
 * request to the injected meeting repository and returning its Observable as is. The ViewModel
 * keeps no state of its own and adds no mapping, error handling or threading, so callers subscribe
 * and handle failures themselves.
 */
package com.ixtavan.ei.workbench.meeting.viewmodel

import com.ixtavan.ei.common.data.vo.AddMeetingLogRequest
import com.ixtavan.ei.common.http.HttpNoDataResponse
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.workbench.meeting.repo.IMeetingApiRepository
import com.ixtavan.ei.workbench.meeting.vo.DeleteMeetingRequest
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingListRequest
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingPlaybackRequest
import com.ixtavan.ei.workbench.meeting.vo.MeetingMessageListModelResponse
import com.ixtavan.ei.common.data.vo.MeetingPlaybackModelResponse

import io.reactivex.Observable

class VideoMeetingViewModel(
    private val meetingApiRepository: IMeetingApiRepository
) : BaseViewModel() {

    fun getMeetingList(
        request: GetMeetingListRequest
    ): Observable<MeetingMessageListModelResponse> {
        return meetingApiRepository.getMeetingList(request)
    }

    fun getMeetingPlaybackInfo(
        request: GetMeetingPlaybackRequest
    ): Observable<MeetingPlaybackModelResponse> {
        return meetingApiRepository.getMeetingPlaybackInfo(request)
    }

    /**
     * Delete and log calls return HttpNoDataResponse rather than a typed model, so callers get no
     * model object back to read.
     */
    fun deleteMeeting(deleteMeetingRequest: DeleteMeetingRequest): Observable<HttpNoDataResponse> {
        return meetingApiRepository.deleteMeeting(deleteMeetingRequest)
    }

    fun addMeetingLog(addMeetingLogRequest: AddMeetingLogRequest): Observable<HttpNoDataResponse> {
        return meetingApiRepository.addMeetingLog(addMeetingLogRequest)
    }
}
