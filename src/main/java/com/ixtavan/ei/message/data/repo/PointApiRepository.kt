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
import g.c.i_2

class PointApiRepository : IPointApiRepository {
    /**
     * Created on first use and then cached. Kotlin's default lazy is synchronized, so concurrent
     * first calls still build only one service.
     */
    private val pointApi by lazy {
        BackendService.instance.createService(PointApi::class.java)
    }

    override fun queryPointList(teamImId: String): i_2<QueryPointList> {
        return pointApi.queryPointList(PointQueryRequest(teamImId = teamImId))
            .l(ApiTransformer())
            .V { it.data }
    }

    override fun queryChangedPointList(teamImId: String,seq: Long): i_2<ChangedPointInfo> {
        return pointApi.queryChangedPointList(PointQueryChangedRequest(teamImId = teamImId,seq=seq))
            .l(ApiTransformer())
            .V { it.data }
    }

    override fun setPoint(
            teamId: String,
            messageId: Long,
            messageIdClient: String,
            point: Long,
            messageFrom: String
    ): i_2<HttpResponse<Any>> {
        // Arguments are positional, so their order must match the PointSetRequest constructor.
        // Swapping two String parameters there would still compile but send the wrong fields.
        return pointApi.setPoint(PointSetRequest(teamId, messageId, messageIdClient, point, messageFrom))
            .l(ApiTransformer())
    }

    override fun cancelPoint(
            teamImId: String,
            messageId: Long,
            messageIdClient: String
    ): i_2<HttpResponse<Any>> {
        return pointApi.cancelPoint(PointCancelRequest(teamImId, messageId, messageIdClient))
            .l(ApiTransformer())
    }

    companion object {
        /**
         * One shared repository, built on first access; callers see it only through the interface.
         */
        val instance: IPointApiRepository by lazy { PointApiRepository() }
    }

}
