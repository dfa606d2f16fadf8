/*
 * Sends an AVCallCreateRequest through the service built from AVCallApi and emits only the
 * response's data as a SendResult. Callers reach it through the single shared lazy instance.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.message.data.api.AVCallApi
import com.ixtavan.ei.message.data.vo.AVCallCreateRequest
import com.ixtavan.ei.message.data.vo.SendResult
import io.reactivex.Observable

class AVCallApiRepository {

    companion object {
        val instance: AVCallApiRepository by lazy { AVCallApiRepository() }
    }

    /**
     * The service is built on first use, so the backend service is not touched until the first
     * send.
     */
    private val callApi by lazy{
        BackendService.getInstance().createService(AVCallApi::class.java)
    }

    fun sendCreateAVCallMsg(avCallCreateRequest: AVCallCreateRequest): Observable<SendResult> {
        return callApi.sendCreateAVCallMsg(avCallCreateRequest).compose(ApiTransformer())
            .map { it.data }
    }


}
