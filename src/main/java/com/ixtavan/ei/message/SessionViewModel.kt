/*
 * Exposes the multi-push setting to UI code by passing calls straight to the injected
 * ISessionApiRepository, with no caching or state of its own.
 */
package com.ixtavan.ei.message

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.message.data.repo.ISessionApiRepository
import com.ixtavan.ei.message.data.vo.MultiPush
import com.ixtavan.ei.message.data.vo.MultiPushConfigRequest

import io.reactivex.Observable

class SessionViewModel(private val sessionApiRepository: ISessionApiRepository) : BaseViewModel() {
    companion object {
        private const val TAG = "ScanLoginViewModel"
    }

    fun getMultiPushConfig(): Observable<MultiPush> {
        return sessionApiRepository.getMultiPushConfig()
    }

    fun setMultiPushConfig(multiPush: Boolean): Observable<HttpResponse<Any>> {
        // The boolean is wrapped in a MultiPushConfigRequest before it reaches the repository.
        return sessionApiRepository.setMultiPushConfig(MultiPushConfigRequest(multiPush))
    }

}
