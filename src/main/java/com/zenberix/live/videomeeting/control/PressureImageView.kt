/*
 * Image view that dims while pressed and throttles presses. Each accepted press starts a 500 ms
 * one-shot timer. A press that lands while that timer is still live shows a toast and is consumed,
 * so it never reaches normal touch handling.
 */
package com.zenberix.live.videomeeting.control

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import com.growingio.android.sdk.autoburry.VdsAgent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class PressureImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    /**
     * Null before the first press. It is non-null and not yet disposed only during the 500 ms
     * window after an accepted press.
     */
    private var disposableOfClickTimer: Disposable? = null

    // 500ms 内计时未结束时再次按下视为频繁操作
    private fun startClickTimer() {
        // interval with take(1) emits once after 500 ms, and observeOn delivers that emission on
        // the main thread, where disposing ends the window. For example, a press at 0 ms is
        // accepted, a press at 300 ms is blocked, and a press at 600 ms is accepted.
        disposableOfClickTimer = Observable.interval(500, TimeUnit.MILLISECONDS)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    disposableOfClickTimer?.dispose()
                })
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                alpha = 0.7f

                if (disposableOfClickTimer != null) {
                    if (!disposableOfClickTimer!!.isDisposed) {
                        val toast = Toast.makeText(context, "请不要频繁操作", Toast.LENGTH_SHORT)
                        toast.show()
                        VdsAgent.showToast(toast)
                        // Returning true consumes the DOWN, so the superclass never sees it and no
                        // click fires. Alpha stays at 0.7 until the UP event restores it.
                        return true
                    } else {
                        startClickTimer()
                    }
                } else {
                    startClickTimer()
                }
            }
            MotionEvent.ACTION_UP -> {
                alpha = 1f
            }
        }
        // Accepted presses and all other events pass to the superclass, which performs the normal
        // click handling.
        return super.onTouchEvent(event)
    }
}
