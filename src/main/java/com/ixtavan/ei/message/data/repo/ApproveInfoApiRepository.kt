/*
 * Fetches approval information through the service built from ApproveInfoApi, emitting only the
 * response's data as ApproveInfo, with callers using one lazily created shared instance.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.data.api.ApproveInfoApi
import com.ixtavan.ei.common.data.vo.ApproveInfo
import com.ixtavan.ei.common.data.vo.ApproveInfoRequest
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import io.reactivex.Observable

class ApproveInfoApiRepository {

    companion object {
        val instance: ApproveInfoApiRepository by lazy { ApproveInfoApiRepository() }
    }

    private val teamApi by lazy{
        BackendService.getInstance().createService(ApproveInfoApi::class.java)
    }

    fun getApproveInfo(): Observable<ApproveInfo> {
        // The request is always built with the constant 5, so this call takes no input from
        // callers.
        return teamApi.getApproveInfo(ApproveInfoRequest(5)).compose(ApiTransformer())
            .map { it.data }
    }

}
