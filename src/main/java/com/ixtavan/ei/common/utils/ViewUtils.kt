package com.ixtavan.ei.common.utils

import com.scwang.smart.refresh.layout.SmartRefreshLayout

object ViewUtils {
    /**
     * 设置列表回弹
     */
    @JvmStatic
    fun setOverScrollBounce(smartRefreshLayout: SmartRefreshLayout) {
        // Shared bounce setup; the medal wall variant runs setHeaderHeight(0f) first and then this whole
        // sequence.
        smartRefreshLayout.setEnableRefresh(false)
        smartRefreshLayout.setEnableOverScrollDrag(true)
        smartRefreshLayout.setDragRate(0.7f)
        smartRefreshLayout.setReboundDuration(700)
        smartRefreshLayout.setEnableAutoLoadMore(false)
        smartRefreshLayout.setEnableLoadMore(false)
    }

    /**
     * 设置勋章墙的列表回弹
     */
    fun setOverScrollBounceForMedalWall(smartRefreshLayout: SmartRefreshLayout) {
        // Must run before the shared setup, which does not call setHeaderHeight.
        smartRefreshLayout.setHeaderHeight(0f)
        setOverScrollBounce(smartRefreshLayout)
    }

    /**
     * 设置最近联系人列表回弹
     */
    fun setOverScrollBounceForRecentContactList(smartRefreshLayout: SmartRefreshLayout) {
        // This list does not reuse setOverScrollBounce: it adds setHeaderMaxDragRate(1.0f) and passes 0.5f to setDragRate
        // instead of 0.7f.
        smartRefreshLayout.setHeaderMaxDragRate(1.0f)
        smartRefreshLayout.setDragRate(0.5f)
        smartRefreshLayout.setReboundDuration(700)
        smartRefreshLayout.setEnableRefresh(false)
        smartRefreshLayout.setEnableOverScrollDrag(true)
        smartRefreshLayout.setEnableAutoLoadMore(false)
        smartRefreshLayout.setEnableLoadMore(false)
    }
}
