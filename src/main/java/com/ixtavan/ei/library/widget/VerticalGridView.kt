package com.ixtavan.ei.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/** A grid that takes the full height of its rows, for use inside scrolling parents. */
class VerticalGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val expand = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expand)
    }
}
