/*
 * Callbacks a loader can use to report the start, the success with a Drawable, or the failure of a
 * load.
 */
package com.ixtavan.ei.common.imageloader

import android.graphics.drawable.Drawable

interface ImageLoadingListener {

    fun onPrepareLoad()

    fun onLoadSucceed(drawable: Drawable)

    fun onLoadFailed(exception: Exception)
}
