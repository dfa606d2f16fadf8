package com.ixtavan.ei.common.utils

import com.scwang.smart.refresh.layout.SmartRefreshLayout

object ViewUtils {
    /**
     * 设置列表回弹
     */
    @JvmStatic
    fun setOverScrollBounce(smartRefreshLayout: SmartRefreshLayout) {
        // Shared bounce setup; the medal wall variant runs I(0f) first and then this whole
        // sequence.
        smartRefreshLayout.F(false)
        smartRefreshLayout.G(true)
        smartRefreshLayout.B(0.7f)
        smartRefreshLayout.O(700)
        smartRefreshLayout.H(false)
        smartRefreshLayout.D(false)
    }

    /**
     * 设置勋章墙的列表回弹
     */
    fun setOverScrollBounceForMedalWall(smartRefreshLayout: SmartRefreshLayout) {
        // Must run before the shared setup, which does not call I.
        smartRefreshLayout.I(0f)
        setOverScrollBounce(smartRefreshLayout)
    }

    /**
     * 设置最近联系人列表回弹
     */
    fun setOverScrollBounceForRecentContactList(smartRefreshLayout: SmartRefreshLayout) {
        // This list does not reuse setOverScrollBounce: it adds K(1.0f) and passes 0.5f to B
        // instead of 0.7f.
        smartRefreshLayout.K(1.0f)
        smartRefreshLayout.B(0.5f)
        smartRefreshLayout.O(700)
        smartRefreshLayout.F(false)
        smartRefreshLayout.G(true)
        smartRefreshLayout.H(false)
        smartRefreshLayout.D(false)
    }
}
