package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.message.data.vo.ChangedPointInfo
import com.ixtavan.ei.message.data.vo.QueryPointList

import g.c.i_2

/**
 * Every call takes target. Queries may yield null payloads; cancelPoint and setPoint return the
 * whole HttpResponse.
 */
interface IPointApiRepository {
    fun queryPointList(target: String): i_2<QueryPointList?>

    fun queryChangedPointList(target: String, lastTimeStamp: Long): i_2<ChangedPointInfo?>

    fun cancelPoint(target: String, pointItemId: Long, scormId: String): i_2<HttpResponse<Any>>

    fun setPoint(target: String, pointItemId: Long, scormId: String, point: Long, scoreType: String): i_2<HttpResponse<Any>>
}
