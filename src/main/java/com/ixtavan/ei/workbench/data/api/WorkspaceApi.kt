/*
 * Retrofit declarations for two workbench POST endpoints: one fetches the application list with no
 * request body, the other sends a PostWorkbenchRequest as the body.
 */
package com.ixtavan.ei.workbench.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.workbench.data.vo.PostWorkbenchRequest
import com.ixtavan.ei.workbench.data.vo.WorkbenchApplicationListResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface WorkspaceApi {
    /**
     * With no leading slash, Retrofit resolves this path relative to the base URL's path.
     */
    @POST("ei-serve-management-logic/m/workbench/getApplicationList")
    fun getWorkspaceApplications(): Observable<WorkbenchApplicationListResponse>

    @POST("ei-serve-management-logic/m/workbench/postApplication")
    fun postApplication(@Body request: PostWorkbenchRequest): Observable<HttpResponse<Any>>
}
