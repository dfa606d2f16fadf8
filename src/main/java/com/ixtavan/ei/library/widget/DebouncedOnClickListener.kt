/*
 * Click listener that passes a click on to onDebouncedClick only when more than mThrottleFirstTime
 * milliseconds have passed since the last click it passed on.
 */
package com.ixtavan.ei.library.widget

import android.view.View

abstract class DebouncedOnClickListener(var mThrottleFirstTime: Long = 1000L) :
    View.OnClickListener {

    private var mLastClickTime: Long = 0

    open override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        if (now - mLastClickTime > mThrottleFirstTime) {
            onDebouncedClick(v)
            // Only clicks that are passed on reset the timer, so ignored clicks never lengthen the
            // wait.
            mLastClickTime = now
        }
    }

    abstract fun onDebouncedClick(v: View?)
}
