/*
 * Notified when a status view of a given type is shown or hidden.
 */
package com.ixtavan.ei.library.base

import android.view.View

interface OnShowHideViewListener {
    fun onShowView(view: View, viewType: Int)

    fun onHideView(view: View, viewType: Int)
}
