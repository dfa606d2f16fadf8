/*
 * Shows loading progress as a percentage on a progress bar that animates toward each new value.
 * Each setProgress call cancels an animation still running and starts a new one from the bar's
 * current value. destroy cancels the most recent animator.
 */
package com.baijiahulian.live.ui.interactive.loading

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import com.baijiahulian.live.ui.BaseComponent
import com.baijiahulian.live.ui.ComponentKey
import com.baijiahulian.live.ui.IdRes
import com.baijiahulian.live.ui.LayoutIds

class InteractiveLoadingComponent(context: Context) : BaseComponent(context) {

    private val view = LayoutInflater.from(context).inflate(LayoutIds.INTERACTIVE_LOADING, null, false)

    private var progressBar = findViewById(IdRes.INTERACTIVE_LOADING_PROGRESS) as ProgressBar
    /**
     * Unset until the first setProgress, so destroy and setProgress check isInitialized before
     * touching it.
     */
    private lateinit var animator: ObjectAnimator
    private var maxProgress = 0

    override fun getKey(): ComponentKey {
        return ComponentKey.LOADING_COMPONENT
    }

    override fun destroy() {
        super.destroy()
        if (::animator.isInitialized) {
            animator.cancel()
        }
    }

    override fun onStart() {
    }

    override fun getContentView(): View {
        return view
    }

    fun setProgress(progress: Int, max: Int) {
        maxProgress = max
        val per = progressBar.progress
        // Integer percent: progress 3 of max 4 gives 300 / 4 = 75, so the bar animates from its
        // current value up to 75 over 400 ms.
        val currentPer = progress * 100 / max
        // Cancelling first keeps two animators from writing the same property at once.
        if (::animator.isInitialized && animator.isRunning) {
            animator.cancel()
        }
        animator = ObjectAnimator.ofInt(progressBar, "progress", per, currentPer)
        animator.duration = 400
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
    }

}
