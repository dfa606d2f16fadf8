/*
 * TextView that draws and measures like a normal one, but logs through Blog its text size on every
 * draw and the arguments of each setTextSize call.
 */
package com.ixtavan.ei.library.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView
import com.ixtavan.ei.library.utils.Blog

class DebugTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private val TAG = "DebugTextView"

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // textSize is the size in pixels, so it can differ from the value that setTextSize logged.
        Blog.d(TAG, "onDraw: ${textSize}")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setTextSize(size: Float) {
        super.setTextSize(size)
        // TextView treats this one-argument size as scaled pixels.
        Blog.d(TAG, "setTextSize: $size")
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        Blog.d(TAG, "setTextSize: $unit $size")
    }
}
