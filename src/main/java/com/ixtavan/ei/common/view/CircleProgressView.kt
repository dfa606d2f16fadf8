/*
 * Draws a faint full ring as the track and a solid arc over it starting at the top. The arc's
 * sweep is proportional to a progress value that is clamped to 0–100 when set.
 */
package com.ixtavan.ei.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise with the progress (0-100). */
class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 6f; color = 0x55FFFFFF }
    private val bar = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 6f; color = 0xFFFFFFFF.toInt() }
    private val oval = RectF()
    var progress = 0
        private set

    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insetting the radius by one stroke width keeps the stroke from being clipped at the
        // edges: a 100×80 view gives r = 40 − 6 = 34.
        val r = Math.min(width, height) / 2f - bar.strokeWidth
        oval.set(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
        canvas.drawOval(oval, track)
        // Starting at -90° puts the start of the arc at twelve o'clock. Progress 25 sweeps 90°.
        canvas.drawArc(oval, -90f, 360f * progress / 100, false, bar)
    }
}
