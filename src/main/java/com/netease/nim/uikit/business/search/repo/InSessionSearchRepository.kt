/*
 * Wraps the in-session search API, created lazily from BackendService. Each method subscribes on
 * the io scheduler, passes the response through ApiTransformer and maps it to its data field.
 * getInstance hands out one shared instance.
 */
package com.netease.nim.uikit.business.search.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.netease.nim.uikit.business.search.api.InSessionSearchApi
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.data.GetSessionMedia
import com.netease.nim.uikit.business.search.data.GetSessionMemberRequest
import com.netease.nim.uikit.business.search.data.SessionMemberBean
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * The in-session search endpoints, answering their data.
 */
class InSessionSearchRepository : IInSessionSearchRepository {

    /**
     * Lazy, so the service is created on the first request and not when the repository is built.
     */
    private val api: InSessionSearchApi by lazy {
        BackendService.instance.createService(InSessionSearchApi::class.java)
    }

    // The in-session screen subscribes on the main thread, where it builds the request: the call goes to io.
    override fun getSessionChattingRecordList(request: GetSessionChattingRecordRequest): Observable<GetSessionChattingRecord> =
        api.getSessionChattingRecordList(request).subscribeOn(Schedulers.io()).compose(ApiTransformer()).map { it.data }

    override fun getSessionChattingImageList(request: GetSessionImageRequest): Observable<GetSessionMedia> =
        api.getSessionChattingImageList(request).subscribeOn(Schedulers.io()).compose(ApiTransformer()).map { it.data }

    /**
     * A null member list becomes an empty list, because RxJava 2 does not allow null items in a
     * stream.
     */
    override fun getSessionMemberList(request: GetSessionMemberRequest): Observable<List<SessionMemberBean>> =
        api.getSessionMemberList(request).subscribeOn(Schedulers.io()).compose(ApiTransformer()).map { it.data ?: emptyList() }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first callers of getInstance get
         * the same repository.
         */
        private val shared: IInSessionSearchRepository by lazy { InSessionSearchRepository() }

        @JvmStatic
        fun getInstance(): IInSessionSearchRepository = shared
    }
}
