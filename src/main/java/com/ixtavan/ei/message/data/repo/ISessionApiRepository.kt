/*
 * Gives callers the session calls either with the envelope already removed, or still as
 * HttpResponse for the calls that return nothing useful.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.message.data.vo.MultiPush
import com.ixtavan.ei.message.data.vo.MultiPushConfigRequest
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.ixtavan.ei.message.data.vo.SessionTopRequest
import io.reactivex.Observable

interface ISessionApiRepository {

    /**
     * Takes the raw IM accounts and returns the list itself rather than an HttpResponse.
     */
    fun getSessionInfo(imCodes: List<String>): Observable<List<SessionListBean>>

    fun setSessionTop(request: SessionTopRequest): Observable<HttpResponse<Any>>

    fun setSessionNotDisturb(request: SessionTopRequest): Observable<HttpResponse<Any>>

    /**
     * Returns the MultiPush payload itself, not its envelope.
     */
    fun getMultiPushConfig(): Observable<MultiPush>

    fun setMultiPushConfig(request: MultiPushConfigRequest): Observable<HttpResponse<Any>>
}
