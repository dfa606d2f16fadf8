/*
 * A web browser screen that fetches an auth code before loading a page and appends it to the URL.
 * A loading view is shown during the request and hidden on either outcome. The subscription joins
 * the activity's disposable.
 */
package com.ixtavan.ei.common.webbrowser

import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.http.exception.ApiException
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.ReflectUtil

@Route(path = "/common/wps_previewer")
open class WpsPreviewerActivity : WebBrowserActivity() {
    override val TAG = "javaClass"

    override fun initView() {
        super.initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this)
    }

    override  fun startLoadUrl(wpsurl: String) {
        mStatusLayoutManager?.showLoading()
        mViewModel.getIxtavanAuthCode()
            .subscribe({
                mStatusLayoutManager?.hideLoading()
                mStatusLayoutManager?.showContent()
                Blog.d(TAG, "getAuthCode:${it}")
                // Throwing inside the success callback sends an empty code to the error callback
                // below, so no page loads.
                if (TextUtils.isEmpty(it)) {
                    throw ApiException(-1, "AuthCode为空")
                }
                // Expects wpsurl to already carry a query, so "a?x=1" with code "c" becomes
                // "a?x=1&authorizationCode=c".
                val finalUrl = String.format("%s&authorizationCode=%s", wpsurl, it)
                super.startLoadUrl(finalUrl)

            }, {
                mStatusLayoutManager?.hideLoading()
                mStatusLayoutManager?.showContent()
                it.printStackTrace()
                Blog.d(TAG, "throwable:${it.message}")
            }).addTo(this.mDisposable)
    }

    override  fun createViewModel(): WebBrowserActivityViewModel {
        // Takes the view model type from the superclass's generic argument, then builds it through
        // the factory when one is returned.
        val modelClass = ReflectUtil.getGenericType<WebBrowserActivityViewModel>(javaClass.superclass!!)
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(modelClass)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(modelClass)
        }
    }
}
