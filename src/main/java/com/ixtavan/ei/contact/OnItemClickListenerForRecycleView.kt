/*
 * Single-method callback reporting a clicked item's view and position, usable as a lambda.
 */
package com.ixtavan.ei.contact

import android.view.View

fun interface OnItemClickListenerForRecycleView {

    fun onItemClick(v: View, position: Int)
}
