/*
 * Builds view-model factories by handing each one repository objects taken from the repositories'
 * instance properties. Each call creates a new factory, so callers that need the same factory must
 * keep their own reference.
 */
package com.ixtavan.ei.common.utils

import com.ixtavan.ei.common.data.repo.CollectionRepository
import com.ixtavan.ei.common.data.repo.ICollectionRepository
import com.ixtavan.ei.common.data.repo.WpsIdApiRepository
import com.ixtavan.ei.common.data.viewmodel.CollectionViewModelFactory
import com.ixtavan.ei.common.webbrowser.WebBrowserActivityViewModelFactory
import com.ixtavan.ei.message.data.repo.IxtavanAuthCodeApiRepository

object InjectorUtils {

    /**
     * Typed as ICollectionRepository so that the factory depends only on the interface, not on
     * CollectionRepository.
     */
    private fun getCollectionRepository(): ICollectionRepository {
        return CollectionRepository.instance
    }

    fun getCollectionViewModelFactory(): CollectionViewModelFactory {
        return CollectionViewModelFactory(getCollectionRepository())
    }

    /**
     * Each call builds a new factory around IxtavanAuthCodeApiRepository.instance and
     * WpsIdApiRepository.instance.
     */
    fun getWebBrowserActivityViewModelFactory(): WebBrowserActivityViewModelFactory {
        val authCodeApiRepository = IxtavanAuthCodeApiRepository.instance
        val wpsIdApiRepository = WpsIdApiRepository.instance
        return WebBrowserActivityViewModelFactory(authCodeApiRepository, wpsIdApiRepository)
    }
}
