/*
 * Turns the CustomServiceApi call into a stream of just its answer's data string. One shared
 * INSTANCE is built on first use, and that instance builds its Retrofit service on first use too.
 */
package com.ixtavan.ei.workbench.meeting.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.workbench.meeting.api.CustomServiceApi
import com.ixtavan.ei.workbench.meeting.vo.CustomServiceRequest
import io.reactivex.Observable

/** 客服: the temp token that opens another app, unwrapped from its envelope. */
class CustomServiceApiRepository : ICustomServiceApiRepository {
    companion object {
        val INSTANCE: ICustomServiceApiRepository by lazy { CustomServiceApiRepository() }
    }

    private val api: CustomServiceApi by lazy { BackendService.instance.createService(CustomServiceApi::class.java) }

    override fun startAppRequest(request: CustomServiceRequest): Observable<String> {
        // The envelope goes through ApiTransformer before its data field is taken.
        return api.startAppRequest(request).compose(ApiTransformer()).map { it.data }
    }
}
