/*
 * Exposes session-group operations (add, delete, enable, sort, update, visibility) to the UI. Each
 * request object goes straight to the injected repository, and its Observable comes back
 * unchanged. The view model holds no state of its own and does no subscribing or threading, so the
 * caller decides when each call runs and on which scheduler.
 */
package com.ixtavan.ei.message.group.viewmodel

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.message.data.repo.ISessionGroupApiRepository
import com.ixtavan.ei.message.data.vo.AddSessionGroupRequest
import com.ixtavan.ei.message.data.vo.DeleteSessionGroupRequest
import com.ixtavan.ei.message.data.vo.EnableSessionGroupRequest
import com.ixtavan.ei.message.data.vo.SortSessionGroupRequest
import com.ixtavan.ei.message.data.vo.UpdateSessionGroupRequest
import com.ixtavan.ei.message.data.vo.UpdateSessionGroupVisibleRequest

import io.reactivex.Observable

/**
 * SessionGroupViewModelFactory builds this view model and passes in the repository it was given.
 */
class SessionGroupViewModel(
    private val sessionGroupApiRepository: ISessionGroupApiRepository
) : BaseViewModel() {

    fun addSessionGroup(addSessionGroupRequest: AddSessionGroupRequest): Observable<Any> {
        return sessionGroupApiRepository.addSessionGroup(addSessionGroupRequest)
    }
    fun deleteSessionGroup(deleteSessionGroupRequest: DeleteSessionGroupRequest): Observable<Any> {
        return sessionGroupApiRepository.deleteSessionGroup(deleteSessionGroupRequest)
    }
    fun enableSessionGroup(enableSessionGroupRequest: EnableSessionGroupRequest): Observable<Any> {
        return sessionGroupApiRepository.enableSessionGroup(enableSessionGroupRequest)
    }
    fun sortSessionGroup(sortSessionGroupRequest: SortSessionGroupRequest): Observable<Any> {
        return sessionGroupApiRepository.sortSessionGroup(sortSessionGroupRequest)
    }
    fun updateSessionGroup(updateSessionGroupRequest: UpdateSessionGroupRequest): Observable<Any> {
        return sessionGroupApiRepository.updateSessionGroup(updateSessionGroupRequest)
    }
    /**
     * Visibility changes go through the repository's updateSessionGroup with the visibility
     * request type, not through a separate repository method.
     */
    fun updateSessionGroupVisible(updateSessionGroupRequest: UpdateSessionGroupVisibleRequest): Observable<Any> {
        return sessionGroupApiRepository.updateSessionGroup(updateSessionGroupRequest)
    }

    companion object {
        private const val TAG = "ScanLoginViewModel"
    }
}
