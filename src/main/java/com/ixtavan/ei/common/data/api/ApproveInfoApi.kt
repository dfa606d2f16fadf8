/*
 * Retrofit endpoint posting an ApproveInfoRequest for the approval count; its leading slash makes
 * Retrofit resolve the path from the host root, not the base URL path.
 */
package com.ixtavan.ei.common.data.api

import com.ixtavan.ei.common.data.vo.ApproveInfoRequest
import com.ixtavan.ei.common.data.vo.ApproveInfoResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ApproveInfoApi {
    /**
     * 获取审批计数
     */
    @POST("/ei-organization-logic/m/employee/getApproveCount")
    fun getApproveInfo(@Body request: ApproveInfoRequest): Observable<ApproveInfoResponse?>
}
