/*
 * FrameLayout subclass whose constructors and onMeasure hand straight through to FrameLayout, so
 * it measures and lays out exactly like one.
 */
package com.ixtavan.ei.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class DebugFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
