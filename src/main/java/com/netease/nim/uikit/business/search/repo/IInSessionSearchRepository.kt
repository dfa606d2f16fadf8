/*
 * Defines the data source contract for in-session search. Each call takes a request object and
 * returns an RxJava Observable that emits the matching chat records, image media or session
 * members.
 */
package com.netease.nim.uikit.business.search.repo

import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.data.GetSessionMedia
import com.netease.nim.uikit.business.search.data.GetSessionMemberRequest
import com.netease.nim.uikit.business.search.data.SessionMemberBean

import io.reactivex.Observable
interface IInSessionSearchRepository {

    fun getSessionChattingRecordList(request: GetSessionChattingRecordRequest):
            Observable<GetSessionChattingRecord>

    fun getSessionChattingImageList(request: GetSessionImageRequest):
            Observable<GetSessionMedia>


    /**
     * Emits all the members as one list, not one item per member.
     */
    fun getSessionMemberList(request: GetSessionMemberRequest): Observable<List<SessionMemberBean>>

}
