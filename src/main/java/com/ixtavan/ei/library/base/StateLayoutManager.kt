/*
 * Shows one of several state views (loading, content, empty data, error, network error, network
 * error with retry) inside a single root StateFrameLayout. Builder gathers the settings: layout
 * resource ids for loading and content, ViewStubs created on demand for the other states, icon and
 * text ids, and three optional listeners. build() hands the Builder to the private constructor,
 * which copies every value into read-only fields. In init it then sizes the root to fill its
 * parent, paints it white and passes the manager to the root. Each state method delegates to the
 * root, so callers mainly place rootLayout in their hierarchy.
 */
package com.ixtavan.ei.library.base

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

/**
 * 用于管理 StateFrameLayout 中各状态View的显示
 */
class StateLayoutManager private constructor(builder: Builder) {

    /**
     * Each value is copied once from the Builder, so reassigning a Builder property after build()
     * does not affect this manager. These fields are internal, so code in the same module, such as
     * the root layout, can read them.
     */
    internal val context: Context = builder.context
    internal val netWorkErrorVs: ViewStub? = builder.netWorkErrorVs
    internal val netWorkErrorRetryVs: ViewStub? = builder.netWorkErrorRetryVs
    internal val emptyDataVs: ViewStub? = builder.emptyDataVs
    internal val errorVs: ViewStub? = builder.errorVs
    /**
     * Zero when the matching Builder method was never called. The same holds for the four icon and
     * text ids below.
     */
    internal val loadingLayoutResId: Int = builder.loadingLayoutResId
    internal val contentLayoutResId: Int = builder.contentLayoutResId
    internal val emptyDataIconImageId: Int = builder.emptyDataIconImageId
    internal val emptyDataTextTipId: Int = builder.emptyDataTextTipId
    internal val errorIconImageId: Int = builder.errorIconImageId
    internal val errorTextTipId: Int = builder.errorTextTipId
    internal val onShowHideViewListener: OnShowHideViewListener? = builder.onShowHideViewListener
    internal val onRetryListener: OnRetryListener? = builder.onRetryListener
    internal val onNetworkListener: OnNetworkListener? = builder.onNetworkListener

    /**
     * Property initializers run top to bottom, so this needs context to be declared above it.
     */
    private val rootFrameLayout = StateFrameLayout(context)

    /**
     * Exposed only as a View, so callers change state through this manager rather than on the root
     * directly.
     */
    val rootLayout: View get() = rootFrameLayout

    init {
        rootFrameLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rootFrameLayout.setBackgroundColor(Color.WHITE)
        // This runs after every field above is assigned, so the root receives a fully set-up
        // manager.
        rootFrameLayout.setStatusLayoutManager(this)
    }

    fun hideLoading() {
        rootFrameLayout.hideLoading()
    }

    fun isShowLoading(): Boolean {
        return rootFrameLayout.isLoading()
    }

    fun showContent() {
        rootFrameLayout.showContent()
    }

    @JvmOverloads
    fun showEmptyData(iconResId: Int = 0, textTip: String = "") {
        rootFrameLayout.showEmptyData(iconResId, textTip)
    }

    @JvmOverloads
    fun showError(iconResId: Int = 0, textTip: String = "") {
        rootFrameLayout.showError(iconResId, textTip)
    }

    fun showLoading() {
        // Only this state is guarded. A second call while the root already reports loading does
        // nothing, whereas the other show methods always call through.
        if(!isShowLoading()) {
            rootFrameLayout.showLoading()
        }
    }

    fun showNetWorkError() {
        rootFrameLayout.showNetWorkError()
    }

    fun showNetWorkErrorRetry() {
        rootFrameLayout.showNetWorkErrorRetry()
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder {
            return Builder(context)
        }
    }

    /**
     * Its properties are public vars, so they can be set directly or through the chaining methods
     * below. Each of those methods returns this same builder.
     */
    class Builder(val context: Context) {

        /**
         * 网络访问错误的时候全局UI
         */
        var netWorkErrorVs: ViewStub? = null

        /**
         * 网络访问错误的时候带重试按钮的全局UI
         */
        var netWorkErrorRetryVs: ViewStub? = null

        /**
         * 访问内容但该内容无数据的时候的全局UI
         */
        var emptyDataVs: ViewStub? = null

        /**
         * 请求出错时的全局UI
         */
        var errorVs: ViewStub? = null

        /**
         * 访问网络时的进度条动画
         */
        var loadingLayoutResId: Int = 0

        /**
         * 加载后的正常视图
         */
        var contentLayoutResId: Int = 0

        /**
         * 无数据类型时当前view 的icon显示
         */
        var emptyDataIconImageId: Int = 0

        /**
         * 无数据类型时当前view 的提示内容
         */
        var emptyDataTextTipId: Int = 0

        /**
         * 请求出错时当前view 的icon显示
         */
        var errorIconImageId: Int = 0

        /**
         * 请求出错时当前view 的文本
         */
        var errorTextTipId: Int = 0

        var onShowHideViewListener: OnShowHideViewListener? = null

        /**
         * 出错时重试操作的回调
         */
        var onRetryListener: OnRetryListener? = null

        /**
         * 网络变化的监听
         */
        var onNetworkListener: OnNetworkListener? = null

        fun loadingView(loadingLayoutResId: Int): Builder {
            this.loadingLayoutResId = loadingLayoutResId
            return this
        }

        fun contentView(contentLayoutResId: Int): Builder {
            this.contentLayoutResId = contentLayoutResId
            return this
        }

        fun emptyDataView(layoutResId: Int): Builder {
            // Each stub method makes a new ViewStub with no parent from the builder's context and
            // sets its layout. Calling the method again replaces the earlier stub. The !! cannot
            // fail, since the property was just assigned.
            this.emptyDataVs = ViewStub(context)
            this.emptyDataVs!!.layoutResource = layoutResId
            return this
        }

        fun emptyDataIconImageId(emptyDataIconImageId: Int): Builder {
            this.emptyDataIconImageId = emptyDataIconImageId
            return this
        }

        fun emptyDataTextTipId(emptyDataTextTipId: Int): Builder {
            this.emptyDataTextTipId = emptyDataTextTipId
            return this
        }

        fun netWorkErrorView(layoutResId: Int): Builder {
            this.netWorkErrorVs = ViewStub(context)
            this.netWorkErrorVs!!.layoutResource = layoutResId
            return this
        }

        fun netWorkErrorRetryView(layoutResId: Int): Builder {
            this.netWorkErrorRetryVs = ViewStub(context)
            this.netWorkErrorRetryVs!!.layoutResource = layoutResId
            return this
        }
        fun errorView(layoutResId: Int): Builder {
            this.errorVs = ViewStub(context)
            this.errorVs!!.layoutResource = layoutResId
            return this
        }

        fun errorIconImageId(errorIconImageId: Int): Builder {
            this.errorIconImageId = errorIconImageId
            return this
        }

        fun errorTextTipId(errorTextTipId: Int): Builder {
            this.errorTextTipId = errorTextTipId
            return this
        }

        fun onShowHideViewListener(listener: OnShowHideViewListener): Builder {
            this.onShowHideViewListener = listener
            return this
        }

        fun onRetryListener(onRetryListener: OnRetryListener): Builder {
            this.onRetryListener = onRetryListener
            return this
        }

        fun onNetworkListener(onNetworkListener: OnNetworkListener): Builder {
            this.onNetworkListener = onNetworkListener
            return this
        }

        /**
         * Each call makes a new manager with its own root layout, built from the builder's values
         * at that moment.
         */
        fun build(): StateLayoutManager {
            return StateLayoutManager(this)
        }
    }
}
