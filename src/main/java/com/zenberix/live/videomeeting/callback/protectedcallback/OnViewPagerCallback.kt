/*
 * Single callback that a pager view uses to show or hide the control view.
 */
package com.zenberix.live.videomeeting.callback.protectedcallback

/**
 * @Description: view点击
 */

interface OnViewPagerCallback {
    fun showOrHideControlView()
}
