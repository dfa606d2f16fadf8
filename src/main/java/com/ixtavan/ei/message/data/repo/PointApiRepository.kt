/*
 * Wraps the backend point endpoints behind IPointApiRepository, building each request object from
 * plain arguments and returning the call as an Observable. Every call is composed with
 * ApiTransformer. The two query methods then unwrap the response's data field, while setPoint and
 * cancelPoint return the whole HttpResponse. The service is created lazily on the first call, and
 * callers share one instance through the companion.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.message.data.api.PointApi
import com.ixtavan.ei.message.data.vo.ChangedPointInfo
import com.ixtavan.ei.message.data.vo.PointCancelRequest
import com.ixtavan.ei.message.data.vo.PointQueryChangedRequest
import com.ixtavan.ei.message.data.vo.PointQueryRequest
import com.ixtavan.ei.message.data.vo.PointSetRequest
import com.ixtavan.ei.message.data.vo.QueryPointList
import io.reactivex.Observable

class PointApiRepository : IPointApiRepository {
    private val pointApi by lazy {
        BackendService.instance.createService(PointApi::class.java)
    }

    override fun queryPointList(teamImId: String): Observable<QueryPointList> {
        return pointApi.queryPointList(PointQueryRequest(teamImId = teamImId))
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun queryChangedPointList(teamImId: String,seq: Long): Observable<ChangedPointInfo> {
        // The seq argument travels to the server as the request's updateTime field, with no other
        // conversion.
        return pointApi.queryChangedPointList(PointQueryChangedRequest(teamImId = teamImId,updateTime=seq))
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun setPoint(
            teamId: String,
            messageId: Long,
            messageIdClient: String,
            point: Long,
            messageFrom: String
    ): Observable<HttpResponse<Any>> {
        // Arguments go to PointSetRequest by position, so their order here must match that
        // constructor's parameter order.
        return pointApi.setPoint(PointSetRequest(teamId, messageId, messageIdClient, point, messageFrom))
            .compose(ApiTransformer())
    }

    override fun cancelPoint(
            teamImId: String,
            messageId: Long,
            messageIdClient: String
    ): Observable<HttpResponse<Any>> {
        return pointApi.cancelPoint(PointCancelRequest(teamImId, messageId, messageIdClient))
            .compose(ApiTransformer())
    }

    companion object {
        /**
         * A lazy singleton typed as the interface. Kotlin's default lazy mode is synchronized, so
         * concurrent first callers get the same repository.
         */
        val instance: IPointApiRepository by lazy { PointApiRepository() }
    }

}
