/*
 * searchList forwards the SearchRequest to the meeting repository and returns the repository's
 * Observable as is. Subscription, threading and error handling are left to the caller.
 */
package com.ixtavan.ei.workbench.meeting.viewmodel

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.workbench.meeting.repo.IMeetingApiRepository
import com.ixtavan.ei.workbench.meeting.vo.SearchRequest
import com.ixtavan.ei.workbench.meeting.vo.SearchResultListModelResponse

import io.reactivex.Observable

/**
 *@Description: 选择主讲人页面ViewModel
 */
class ChoiceSpeakerViewModel(
    private val meetingApiRepository: IMeetingApiRepository
) : BaseViewModel() {
    fun searchList(
        searchRequest: SearchRequest

    ):Observable<SearchResultListModelResponse> {
        return meetingApiRepository.searchList(searchRequest)
    }
}
