/*
 * Wraps a PopupWindow built through PopupWindowBuilder: setView stores the content view, create()
 * makes a wrap-content, focusable popup, and the show methods then display it. Before create() the
 * popup is null and showing it does nothing.
 */
package com.ixtavan.ei.library.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** A popup window built from a view; dissmiss() closes it. */
class CustomPopWindow private constructor(private val context: Context) {

    private var contentView: View? = null
    private var popupWindow: PopupWindow? = null

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        popupWindow?.showAtLocation(parent, gravity, x, y)
        return this
    }

    fun showAsDropDown(anchor: View, xOff: Int, yOff: Int): CustomPopWindow {
        popupWindow?.showAsDropDown(anchor, xOff, yOff)
        return this
    }

    fun dissmiss() {
        popupWindow?.dismiss()
    }

    class PopupWindowBuilder(context: Context) {
        /**
         * Each builder makes one window, so calling create() twice replaces that window's popup.
         */
        private val window = CustomPopWindow(context)

        fun setView(view: View): PopupWindowBuilder {
            window.contentView = view
            return this
        }

        fun create(): CustomPopWindow {
            window.popupWindow = PopupWindow(
                window.contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
            ).apply {
                // A transparent background with outside touches enabled lets a tap outside the
                // popup close it.
                setBackgroundDrawable(ColorDrawable(0))
                isOutsideTouchable = true
            }
            return window
        }
    }
}
