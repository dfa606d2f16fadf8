package com.ixtavan.ei.message.group.viewmodel

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.message.data.repo.ISessionGroupApiRepository
import com.ixtavan.ei.message.data.vo.AddSessionGroupRequest
import com.ixtavan.ei.message.data.vo.DeleteSessionGroupRequest
import com.ixtavan.ei.message.data.vo.EnableSessionGroupRequest
import com.ixtavan.ei.message.data.vo.SortSessionGroupRequest
import com.ixtavan.ei.message.data.vo.UpdateSessionGroupRequest
import com.ixtavan.ei.message.data.vo.UpdateSessionGroupVisibleRequest

import rx.core.ResponseStream

/**
 * Each method passes its request unchanged to the repository and returns that stream. Nothing is
 * cached or held here, so callers subscribe and handle errors themselves.
 */
class SessionGroupViewModel(
    private val sessionGroupApiRepository: ISessionGroupApiRepository
) : BaseViewModel() {

    fun addSessionGroup(addSessionGroupRequest: AddSessionGroupRequest): ResponseStream<Any> {
        return sessionGroupApiRepository.addSessionGroup(addSessionGroupRequest)
    }
    fun deleteSessionGroup(deleteSessionGroupRequest: DeleteSessionGroupRequest): ResponseStream<Any> {
        return sessionGroupApiRepository.deleteSessionGroup(deleteSessionGroupRequest)
    }
    fun enableSessionGroup(enableSessionGroupRequest: EnableSessionGroupRequest): ResponseStream<Any> {
        return sessionGroupApiRepository.enableSessionGroup(enableSessionGroupRequest)
    }
    fun sortSessionGroup(sortSessionGroupRequest: SortSessionGroupRequest): ResponseStream<Any> {
        return sessionGroupApiRepository.sortSessionGroup(sortSessionGroupRequest)
    }
    fun updateSessionGroup(updateSessionGroupRequest: UpdateSessionGroupRequest): ResponseStream<Any> {
        return sessionGroupApiRepository.updateSessionGroup(updateSessionGroupRequest)
    }
    fun updateSessionGroupVisible(updateSessionGroupRequest: UpdateSessionGroupVisibleRequest): ResponseStream<Any> {
        return sessionGroupApiRepository.updateSessionGroup(updateSessionGroupRequest)
    }

    companion object {
        private const val TAG = "ScanLoginViewModel"
    }
}
