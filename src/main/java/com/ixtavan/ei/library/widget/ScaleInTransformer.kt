/*
 * Scales each ViewPager2 page by its distance from the centred position.
 */
package com.ixtavan.ei.library.widget

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/** Pages beside the current one are shown smaller (85%). */
class ScaleInTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // The scale runs linearly from 1 at position 0 to 0.85 at ±1, and stays flat beyond that.
        // For example, position 0.5 gives 0.85 + 0.15 × 0.5 = 0.925.
        val scale = if (position < -1 || position > 1) MIN_SCALE else MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position))
        page.scaleX = scale
        page.scaleY = scale
    }

    companion object {
        private const val MIN_SCALE = 0.85f
    }
}
