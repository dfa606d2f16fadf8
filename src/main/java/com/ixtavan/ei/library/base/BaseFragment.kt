/*
 * Base fragment that mirrors BaseActivity's layout scheme. onCreateView builds the title bar view,
 * builds the StateLayoutManager from getLayout and appends its root to that view. Subscriptions
 * are kept in mDisposable, which is cleared whenever the view is destroyed. Lifecycle and
 * visibility changes are reported to VdsAgent after the platform call.
 */
package com.ixtavan.ei.library.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.ixtavan.ei.library.R
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import io.reactivex.disposables.CompositeDisposable

/**
 * Fragment 基础基类
 */
@Instrumented
abstract class BaseFragment : Fragment(), ITitleBar, IStatusLayout {
    /**
     * Assigned in onCreateView through initStatusLayout; only subclasses may replace it.
     */
    lateinit var mStatusLayoutManager: StateLayoutManager
        protected set

    /**
     * Built with the fragment and cleared, not disposed, in onDestroyView, so it stays usable when
     * the view is recreated.
     */
    var mDisposable: CompositeDisposable = CompositeDisposable()
        protected set

    /**
     * Bound to the main looper at construction.
     */
    protected val mHandler: Handler = Handler(Looper.getMainLooper())

    @LayoutRes
    abstract fun getLayout(): Int

    override fun getTitle(context: Context): String? {
        return null
    }

    override fun getLeftView(context: Context): View? {
        return null
    }

    /**
     * 需要应用自定义标题栏时，重写这些函数：
     * getLeftView、getMiddleView、getTitle、getRightView 其中之一或多个
     */
    override fun getMiddleView(context: Context): View? {
        return null
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    override fun getMiddleViewAligned(context: Context): Boolean? {
        return super.getMiddleViewAligned(context)
    }

    /**
     * 需要应用自定义标题栏时，重写这个函数
     */
    override fun getTitleBarBackgroundColor(context: Context): Int? {
        // Same default as BaseActivity, though this class never reads the value itself.
        return -1
    }

    open fun initStatusLayout() {
        // requireContext throws unless the fragment is attached, so call this from onCreateView or
        // later. Unlike BaseActivity, no network-error-retry view is set.
        mStatusLayoutManager = StateLayoutManager.newBuilder(requireContext())
            .contentView(getLayout())
            .loadingView(R.layout.library_layout_loading)
            .netWorkErrorView(R.layout.library_layout_network_error)
            .errorView(R.layout.library_layout_error)
            .errorIconImageId(R.id.errorImage)
            .errorTextTipId(R.id.errorTips)
            .emptyDataView(R.layout.library_layout_empty_data)
            .emptyDataIconImageId(R.id.emptyDataImage)
            .emptyDataTextTipId(R.id.emptyDataTips)
            .onShowHideViewListener(object : OnShowHideViewListener {
                override fun onShowView(view: View, id: Int) {
                    this@BaseFragment.onShowView(view, id)
                }

                override fun onHideView(view: View, id: Int) {
                    this@BaseFragment.onHideView(view, id)
                }

            }
            )
            .onNetworkListener(object : OnNetworkListener {
                override fun onNetwork() {
                    onNetworkRetry()
                }
            })
            .onRetryListener(object : OnRetryListener {
                override fun onRetry() {
                    this@BaseFragment.onRetry()
                }
            })
            .build()
    }

    /**
     * The view from TitleBarHelper is cast to LinearLayout, so it must be one; the status layout
     * becomes its last child.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = TitleBarHelper.createView(inflater, this)
        initStatusLayout()
        (rootView as LinearLayout).addView( mStatusLayoutManager.rootLayout)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops subscriptions tied to the old view while keeping the container for the next
        // onCreateView.
        mDisposable.clear()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each VdsAgent hook in this class runs after the super call.
        VdsAgent.onFragmentHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        VdsAgent.onFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        VdsAgent.onFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }

    fun showLoading() {}

    fun hideLoading() {}

    override fun onShowView(view: View, id: Int) {

    }

    /**
     * 这个是应对某些特定场景需要，某些情况下有可能不想让用户看到某个view的话，可在此操作
     */
    override fun onHideView(view: View, id: Int) {

    }

    override fun onNetworkRetry() {

    }

    override fun onRetry() {

    }
}
