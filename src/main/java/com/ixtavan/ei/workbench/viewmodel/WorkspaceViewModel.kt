/*
 * View model that hands the workbench screen's requests straight to an injected
 * IWorkspaceRepository and returns its RxJava observables unchanged.
 */
package com.ixtavan.ei.workbench.viewmodel

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.workbench.data.repo.IWorkspaceRepository
import com.ixtavan.ei.workbench.data.vo.PostWorkbenchRequest
import com.ixtavan.ei.workbench.data.vo.WorkbenchApplicationList

import io.reactivex.Observable

class WorkspaceViewModel(private val workspaceRepository: IWorkspaceRepository) : BaseViewModel() {

  /**
   * A getter, not a stored value: each read calls the repository again and yields a new
   * Observable.
   */
  val workspaceApplications: Observable<WorkbenchApplicationList>
    get() = workspaceRepository.getWorkspaceApplications()

  fun postApplication(postWorkbenchRequest: PostWorkbenchRequest): Observable<Any> {
    return workspaceRepository.postApplication(postWorkbenchRequest)
  }

}
