/*
 * Declares calls that query and score points, each keyed by a target string.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.message.data.vo.ChangedPointInfo
import com.ixtavan.ei.message.data.vo.QueryPointList

import io.reactivex.Observable

interface IPointApiRepository {
    fun queryPointList(target: String): Observable<QueryPointList>

    /**
     * Takes a Long timestamp along with the target and emits ChangedPointInfo instead of a full
     * QueryPointList.
     */
    fun queryChangedPointList(target: String, lastTimeStamp: Long): Observable<ChangedPointInfo>

    /**
     * The two write calls emit the HttpResponse wrapper itself, so callers must read its contents
     * themselves.
     */
    fun cancelPoint(target: String, pointItemId: Long, scormId: String): Observable<HttpResponse<Any>>

    fun setPoint(target: String, pointItemId: Long, scormId: String, point: Long, scoreType: String): Observable<HttpResponse<Any>>
}
