/*
 * Reports scroll position to at most one listener: a vertical offset of zero counts as the top,
 * and an offset whose visible bottom reaches the first child's measured height counts as the
 * bottom.
 */
package com.ixtavan.ei.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** A scroll view that tells its listener when it reaches the top or the bottom. */
class CustomScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    interface onScrollChangedListener {
        fun onScrollToBottom()
        fun onScrollToTop()
    }

    private var listener: onScrollChangedListener? = null

    fun setOnScrollChangedListener(listener: onScrollChangedListener?) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (t == 0) {
            listener?.onScrollToTop()
        } else {
            // With no child there is nothing to reach the bottom of, so nothing is reported.
            val child = getChildAt(0) ?: return
            // Every scroll step at or past the bottom reports again. For example, with a height of
            // 800 and a child of 2000, t = 1200 gives 2000 >= 2000.
            if (t + height >= child.measuredHeight) listener?.onScrollToBottom()
        }
    }
}
