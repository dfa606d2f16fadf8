/*
 * Implements IWorkspaceRepository on top of WorkspaceApi. Each call passes its Observable through
 * ApiTransformer, and the list call then maps the result to its data field. One shared instance is
 * built lazily in the companion, and Kotlin's default lazy is synchronized, so concurrent first
 * access still creates only one repository.
 */
package com.ixtavan.ei.workbench.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.workbench.data.api.WorkspaceApi
import com.ixtavan.ei.workbench.data.vo.PostWorkbenchRequest
import com.ixtavan.ei.workbench.data.vo.WorkbenchApplicationList
import io.reactivex.Observable

class WorkspaceRepository : IWorkspaceRepository {

    companion object {
        val INSTANCE: IWorkspaceRepository by lazy { WorkspaceRepository() }
    }

    /**
     * The Retrofit proxy is created on first use, so BackendService.instance must be ready before
     * either method is called.
     */
    private val api: WorkspaceApi by lazy { BackendService.instance.createService(WorkspaceApi::class.java) }

    override fun getWorkspaceApplications(): Observable<WorkbenchApplicationList> {
        return api.getWorkspaceApplications()
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun postApplication(workbenchRequest: PostWorkbenchRequest): Observable<Any> {
        return api.postApplication(workbenchRequest).compose(ApiTransformer())
    }
}
