/*
 * Callbacks a status page uses to report shown or hidden views and retry taps.
 */
package com.ixtavan.ei.library.base

import android.view.View

/**
 * Page抽象接口
 *
 */
interface IStatusLayout {

    fun onShowView(view: View, viewType: Int)

    fun onHideView(view: View, viewType: Int)

    /**
     * 点击页面重试回调
     */
    fun onRetry()

    /**
     * 点击页面重试网络回调
     */
    fun onNetworkRetry()
}
