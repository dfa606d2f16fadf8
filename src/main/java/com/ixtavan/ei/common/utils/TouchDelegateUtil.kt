/*
 * Enlarges a view's touch area by a fixed margin on every side by installing a TouchDelegate on
 * its parent.
 */
package com.ixtavan.ei.common.utils

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

object TouchDelegateUtil {
    /**
     * @param view  需要扩展的view
     * @param expandTouchWidth  需要扩展的width
     */
    @JvmStatic
    fun setTouchDelegate(view: View, expandTouchWidth: Int) {
        val parentView = view.parent as View
        // Posted so the hit rect is read after layout. A parent holds one delegate, so a later
        // call replaces an earlier one.
        parentView.post {
            val rect = Rect()
            view.getHitRect(rect)
            rect.top -= expandTouchWidth
            rect.bottom += expandTouchWidth
            rect.left -= expandTouchWidth
            rect.right += expandTouchWidth
            parentView.touchDelegate = TouchDelegate(rect, view)
        }
    }
}
