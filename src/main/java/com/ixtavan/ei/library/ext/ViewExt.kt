package com.ixtavan.ei.library.ext

import android.view.View

/** A click listener that ignores taps within [interval] ms of the last accepted one. */
fun View.setSingleClickListener(interval: Long = 500L, onClick: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last >= interval) {
            last = now
            onClick(it)
        }
    }
}
