/*
 * Keeps one view per state in views and shows a state by walking that map. The chosen view becomes
 * visible, every other visible view is hidden, and the manager's show/hide listener hears each
 * change. setStatusLayoutManager must come before any show method, since all of them read manager.
 * It inflates content and loading at once. The empty, error and two network views come from the
 * manager's stubs the first time they are shown and are reused after that.
 */
package com.ixtavan.ei.library.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * The frame that holds a screen's content and its other states (loading, empty, error, network
 * error): exactly one of them shows at a time. The state views come from the manager's layouts and
 * view stubs, made when first shown.
 */
class StateFrameLayout(context: Context) : FrameLayout(context) {

    private lateinit var manager: StateLayoutManager
    /**
     * Maps each state constant to its view; only states in this map take part in show.
     */
    private val views = HashMap<Int, View>()

    fun setStatusLayoutManager(manager: StateLayoutManager) {
        this.manager = manager
        if (manager.contentLayoutResId != 0) {
            val content = LayoutInflater.from(context).inflate(manager.contentLayoutResId, this, false)
            addState(CONTENT, content)
        }
        if (manager.loadingLayoutResId != 0) {
            val loading = LayoutInflater.from(context).inflate(manager.loadingLayoutResId, this, false)
            addState(LOADING, loading)
            // Added hidden so that content shows first; content keeps its layout's own visibility.
            loading.visibility = View.GONE
        }
    }

    private fun addState(state: Int, view: View) {
        views[state] = view
        addView(view)
    }

    private fun inflateStub(state: Int, stub: ViewStub?): View? {
        views[state]?.let { return it }
        stub ?: return null
        // A stub still in its layout already has a parent, so only a detached stub is added here,
        // because ViewStub.inflate needs a parent.
        if (stub.parent == null) addView(stub)
        val view = stub.inflate()
        views[state] = view
        if (state == NETWORK_ERROR_RETRY) {
            // Listeners are read at tap time, so ones set on the manager later still fire.
            view.setOnClickListener { manager.onRetryListener?.onRetry() }
        } else if (state == NETWORK_ERROR) {
            view.setOnClickListener { manager.onNetworkListener?.onNetwork() }
        }
        return view
    }

    private fun show(state: Int) {
        for ((key, view) in views) {
            val visible = key == state
            if (visible && view.visibility != View.VISIBLE) {
                view.visibility = View.VISIBLE
                manager.onShowHideViewListener?.onShowView(view, key)
            } else if (!visible && view.visibility == View.VISIBLE) {
                view.visibility = View.GONE
                manager.onShowHideViewListener?.onHideView(view, key)
            }
        }
    }

    fun showContent() = show(CONTENT)

    fun showLoading() = show(LOADING)

    /**
     * Sets only these two views and calls no listener, so other state views keep their visibility.
     */
    fun hideLoading() {
        views[LOADING]?.visibility = View.GONE
        views[CONTENT]?.visibility = View.VISIBLE
    }

    fun isLoading(): Boolean = views[LOADING]?.visibility == View.VISIBLE

    fun showEmptyData(iconResId: Int, textTip: String) {
        // With no stub for this state, nothing changes.
        val view = inflateStub(EMPTY, manager.emptyDataVs) ?: return
        setTip(view, manager.emptyDataIconImageId, iconResId, manager.emptyDataTextTipId, textTip)
        show(EMPTY)
    }

    fun showError(iconResId: Int, textTip: String) {
        val view = inflateStub(ERROR, manager.errorVs) ?: return
        setTip(view, manager.errorIconImageId, iconResId, manager.errorTextTipId, textTip)
        show(ERROR)
    }

    fun showNetWorkError() {
        inflateStub(NETWORK_ERROR, manager.netWorkErrorVs) ?: return
        show(NETWORK_ERROR)
    }

    fun showNetWorkErrorRetry() {
        inflateStub(NETWORK_ERROR_RETRY, manager.netWorkErrorRetryVs) ?: return
        show(NETWORK_ERROR_RETRY)
    }

    private fun setTip(view: View, iconId: Int, iconRes: Int, textId: Int, text: String) {
        // A zero icon or id, or empty text, keeps what the layout already shows.
        if (iconRes != 0 && iconId != 0) view.findViewById<ImageView>(iconId)?.setImageResource(iconRes)
        if (text.isNotEmpty() && textId != 0) view.findViewById<TextView>(textId)?.text = text
    }

    companion object {
        const val CONTENT = 1
        const val LOADING = 2
        const val EMPTY = 3
        const val ERROR = 4
        const val NETWORK_ERROR = 5
        const val NETWORK_ERROR_RETRY = 6
    }
}
