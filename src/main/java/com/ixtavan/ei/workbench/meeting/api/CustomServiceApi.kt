/*
 * Retrofit declaration of one POST that sends a CustomServiceRequest and receives a
 * CustomServiceResponse.
 */
package com.ixtavan.ei.workbench.meeting.api

import com.ixtavan.ei.workbench.meeting.vo.CustomServiceRequest
import com.ixtavan.ei.workbench.meeting.vo.CustomServiceResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface CustomServiceApi {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL.
     */
    @POST("/ei-oauth/oa/retrieveTempToken")
    fun startAppRequest(@Body request: CustomServiceRequest): Observable<CustomServiceResponse>
}
