/*
 * Draws nine bars spaced evenly across the view and centred vertically. They are tallest in the
 * middle and shrink toward the ends, all scaled by the last volume set.
 */
package com.ixtavan.ei.library.widget.waveview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Bars whose height follows the recording volume (0-100). */
class VoiceLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF2F7BFF.toInt() }
    private var volume = 0

    fun setVolume(volume: Int) {
        // Values out of range are clamped; e.g. 150 draws as 100.
        this.volume = volume.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bars = 9
        val w = width / (bars * 2f)
        for (i in 0 until bars) {
            // bars / 2 is the integer 4, so weights run from 0.2 at the ends to 1 at the centre.
            // At height 100 and volume 50 the middle bar is 50 tall, and no bar is shorter than
            // its width w.
            val weight = 1f - Math.abs(i - bars / 2) / (bars / 2f + 1)
            val h = Math.max(w, height * volume / 100f * weight)
            val x = w / 2 + i * 2 * w
            canvas.drawRect(x, (height - h) / 2, x + w, (height + h) / 2, paint)
        }
    }
}
