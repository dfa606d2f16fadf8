/*
 * View model for the web browser screen. It passes auth code requests unchanged to the injected
 * repository and returns its Observable, so the caller subscribes and handles the result.
 */
package com.ixtavan.ei.common.webbrowser

import com.ixtavan.ei.common.data.repo.WpsIdApiRepository
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.message.data.repo.IxtavanAuthCodeApiRepository

import io.reactivex.Observable

class WebBrowserActivityViewModel(
    private val queryAuthCodeApiRepository: IxtavanAuthCodeApiRepository,
    private val filePreviewApiRepository: WpsIdApiRepository
) : BaseViewModel() {

    fun getIxtavanAuthCode(): Observable<String> {
        return queryAuthCodeApiRepository.getIxtavanAuthCode()
    }
}
