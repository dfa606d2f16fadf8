/*
 * Passes the common meeting form's create, edit and detail requests straight to the repository. It
 * returns the streams unsubscribed, so the caller picks threads, subscribes and checks each
 * envelope's code. Nothing is cached here or added to mDisposable.
 */
package com.ixtavan.ei.workbench.meeting.viewmodel

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.workbench.meeting.repo.IMeetingApiRepository
import com.ixtavan.ei.workbench.meeting.vo.CreateCommonMeetingRequest
import com.ixtavan.ei.workbench.meeting.vo.EditCommonMeetingRequest
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingMessageRequest
import com.ixtavan.ei.workbench.meeting.vo.MeetingModelResponse
import com.ixtavan.ei.workbench.meeting.vo.ObtainMeetingMessageModelResponse
import io.reactivex.Observable

/**
 * 创建/编辑普通会议页面ViewModel: hands each request to the repository.
 */
class CommonMeetingViewModel(private val meetingApiRepository: IMeetingApiRepository) : BaseViewModel() {

    fun createCommonMeeting(request: CreateCommonMeetingRequest): Observable<MeetingModelResponse> =
        meetingApiRepository.createCommonMeeting(request)

    fun editorCommonMeeting(request: EditCommonMeetingRequest): Observable<MeetingModelResponse> =
        meetingApiRepository.editorCommonMeeting(request)

    /**
     * Its answer fills the edit form before editorCommonMeeting is sent.
     */
    fun getVideoMeetingMessage(request: GetMeetingMessageRequest): Observable<ObtainMeetingMessageModelResponse> =
        meetingApiRepository.getVideoMeetingMessage(request)
}
