/*
 * Click-debounce extensions whose state is one global last-click time and view id, shared by every
 * view. A click counts as fast only for the same view id within minDelay of the last accepted
 * click. With the 800 ms default, clicks at 1000 and 1500 on one view make the second fast, and a
 * click at 1900 passes (900 ≥ 800).
 */
package com.netease.nim.uikit.common

import android.view.View

import kotlin.math.abs

private const val MIN_CLICK_DELAY_TIME = 800L
//记录上一次点击时间
private var lastClickTime: Long = 0L
private var lastClickViewId: Int = 0

/**
 * 判断view是否被多点
 */
fun View.isFastClick(minDelay: Long): Boolean {
    val viewId = this.id
    var flag = true
    val currentClickTime = System.currentTimeMillis()
    // Rejected clicks leave the record unchanged, so the window runs from the last accepted click.
    // A click on a different id always passes and replaces the record.
    if (abs(currentClickTime - lastClickTime) >= minDelay || viewId != lastClickViewId) {
        flag = false
        lastClickTime = currentClickTime
        lastClickViewId = viewId
    }
    return flag
}

/**
 * 判断view是否被多点
 */
fun View.isFastClick(): Boolean {
    return this.isFastClick(MIN_CLICK_DELAY_TIME)
}

fun View.isNotFastClick(): Boolean {
    return !this.isFastClick()
}

/**
 * 设置点击事件避免重复点击
 */
fun View.setOnFastClickListener(listener: View.OnClickListener) {
    this.setOnClickListener {
        if (it.isNotFastClick()) {
            listener.onClick(it)
        }
    }
}

fun View.setOnFastClickListener(listener: (view: View) -> Unit) {
    this.setOnClickListener {
        if (it.isNotFastClick()) {
            listener.invoke(it)
        }
    }
}
