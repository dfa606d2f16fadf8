/*
 * Gives the UI layer access to in-session search queries. Each method passes its request straight
 * to the injected IInSessionSearchRepository and returns that repository's Observable unchanged,
 * so scheduling, retries and error delivery are whatever the repository provides.
 */
package com.netease.nim.uikit.business.search.viewmodel

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.data.GetSessionMedia
import com.netease.nim.uikit.business.search.data.GetSessionMemberRequest
import com.netease.nim.uikit.business.search.data.SessionMemberBean
import com.netease.nim.uikit.business.search.repo.IInSessionSearchRepository
import io.reactivex.Observable
class SearchHistoryViewModel(private val inSessionSearch: IInSessionSearchRepository) : BaseViewModel() {


    /**
     * Media listing for a session; the request is not checked or changed here.
     */
    fun getSessionChattingImageList(request: GetSessionImageRequest): Observable<GetSessionMedia>{
        return inSessionSearch.getSessionChattingImageList(request)
    }

    /**
     * Chat-record search; the request object reaches the repository exactly as given.
     */
    fun getSessionChattingRecordList(request: GetSessionChattingRecordRequest): Observable<GetSessionChattingRecord>{
        return inSessionSearch.getSessionChattingRecordList(request)
    }

    /**
     * Emits whole member lists, one List per emission, not one member per item.
     */
    fun getSessionMemberList(request: GetSessionMemberRequest): Observable<List<SessionMemberBean>>{
        return inSessionSearch.getSessionMemberList(request)
    }
}
