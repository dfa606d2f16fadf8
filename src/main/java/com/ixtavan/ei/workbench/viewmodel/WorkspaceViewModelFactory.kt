/*
 * Gives ViewModelProvider a way to build WorkspaceViewModel with a repository passed into its
 * constructor.
 */
package com.ixtavan.ei.workbench.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ixtavan.ei.workbench.data.repo.IWorkspaceRepository

class WorkspaceViewModelFactory(private val repository: IWorkspaceRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Returns a WorkspaceViewModel whatever modelClass is requested. The cast to T is
        // unchecked.
        return WorkspaceViewModel(repository) as T
    }
}
