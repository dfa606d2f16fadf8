/*
 * Repository contract for workbench data that exposes the application list as
 * WorkbenchApplicationList rather than the API response type, plus a post call emitting an untyped
 * result.
 */
package com.ixtavan.ei.workbench.data.repo

import com.ixtavan.ei.workbench.data.vo.PostWorkbenchRequest
import com.ixtavan.ei.workbench.data.vo.WorkbenchApplicationList
import io.reactivex.Observable

interface IWorkspaceRepository {
    fun getWorkspaceApplications(): Observable<WorkbenchApplicationList>
    fun postApplication(request: PostWorkbenchRequest): Observable<Any>
}
