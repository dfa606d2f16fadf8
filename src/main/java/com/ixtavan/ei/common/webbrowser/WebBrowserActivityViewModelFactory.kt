/*
 * Gives both repositories to the web browser view model it builds, so ViewModelProvider can create
 * one with constructor arguments.
 */
package com.ixtavan.ei.common.webbrowser

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ixtavan.ei.common.data.repo.WpsIdApiRepository
import com.ixtavan.ei.message.data.repo.IxtavanAuthCodeApiRepository

class WebBrowserActivityViewModelFactory(
    private val queryAuthCodeApiRepository: IxtavanAuthCodeApiRepository,
    private val filePreviewApiRepository: WpsIdApiRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not read; whatever class is requested, this one view model is cast to T.
        return WebBrowserActivityViewModel(queryAuthCodeApiRepository, filePreviewApiRepository) as T
    }
}
