/*
 * Creates a new WorkspaceViewModelFactory on each call, backed by the single
 * WorkspaceRepository.INSTANCE.
 */
package com.ixtavan.ei.workbench.utils

import com.ixtavan.ei.workbench.data.repo.WorkspaceRepository
import com.ixtavan.ei.workbench.viewmodel.WorkspaceViewModelFactory

object InjectorUtils {
  fun getWorkspaceViewModelFactory() =
    WorkspaceViewModelFactory(WorkspaceRepository.INSTANCE)
}
