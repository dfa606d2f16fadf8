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

import g.c.i_2

/**
 * Each method hands its request to the repository unchanged and returns the repository's result as
 * is. Any errors or threading come from the repository, not from this class.
 */
class VideoMeetingViewModel(
    private val meetingApiRepository: IMeetingApiRepository
) : BaseViewModel() {

    fun getMeetingList(
        request: GetMeetingListRequest
    ): i_2<MeetingMessageListModelResponse> {
        return meetingApiRepository.getMeetingList(request)
    }

    fun getMeetingPlaybackInfo(
        request: GetMeetingPlaybackRequest
    ): i_2<MeetingPlaybackModelResponse> {
        return meetingApiRepository.getMeetingPlaybackInfo(request)
    }

    fun deleteMeeting(deleteMeetingRequest: DeleteMeetingRequest): i_2<HttpNoDataResponse> {
        return meetingApiRepository.deleteMeeting(deleteMeetingRequest)
    }

    fun addMeetingLog(addMeetingLogRequest: AddMeetingLogRequest): i_2<HttpNoDataResponse> {
        return meetingApiRepository.addMeetingLog(addMeetingLogRequest)
    }
}
