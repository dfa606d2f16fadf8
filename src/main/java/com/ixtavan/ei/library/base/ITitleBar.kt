/*
 * Contract the base activity and fragment implement to describe their title bar: side and middle
 * views, title, background color and a middle-alignment flag that defaults to false.
 */
package com.ixtavan.ei.library.base

import android.content.Context
import android.view.View

interface ITitleBar {


    fun getLeftView(context: Context): View?

    fun getMiddleView(context: Context): View?

    fun getRightView(context: Context): View?

    fun getTitleBarBackgroundColor(context: Context): Int?

    fun getTitle(context: Context): String?

    fun getMiddleViewAligned(context: Context): Boolean? {
        return false
    }
}
