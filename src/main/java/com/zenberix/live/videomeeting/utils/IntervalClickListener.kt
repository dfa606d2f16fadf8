/*
 * Lets implementers attach a click listener to any View that ignores clicks arriving too soon
 * after the last accepted one.
 */
package com.zenberix.live.videomeeting.utils

import android.view.View
import kotlin.jvm.internal.Ref

interface IntervalClickListener {
    fun <T : View> T.setOnIntervalClickListener(delay: Long = 300, block: (T) -> Unit) {
        val lastClickTime = Ref.LongRef()
        lastClickTime.element  = 0
        this.setOnClickListener {
            val current = System.currentTimeMillis()
            // The check is strictly greater: with delay 300, a click 300 ms after the last
            // accepted one is dropped, while one at 301 ms runs.
            if (current - lastClickTime.element > delay) {
                lastClickTime.element  = current
                block(this)
            }
        }

    }
}
