/*
 * Hosts a single tracked BaseRenderContainer and forwards the render view, z-order and snapshot
 * calls to it. Until addRenderContainer runs, each forwarder returns null or does nothing.
 */
package com.zenberix.live.infs.av.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    companion object {
        const val TYPE_CAMERA = "camera"
        const val TYPE_PPT = "whiteboard"
        const val TYPE_FULL = "full"
    }

    private var renderContainer: BaseRenderContainer? = null
    /**
     * Defaults to TYPE_FULL; nothing in this class reads it.
     */
    var type: String = TYPE_FULL

    /**
     * Calling this again replaces the tracked container but leaves the earlier one in the layout.
     */
    fun addRenderContainer(container: BaseRenderContainer) {
        renderContainer = container
        super.addView(container)
    }
    
    val renderView: View?
        get() = renderContainer?.renderView()

    fun setZOrderMediaOverlay(on: Boolean) {
        renderContainer?.setZOrderMediaOverlay(on)
    }

    fun takeSnapshot(): Bitmap? {
        return renderContainer?.takeSnapshot()
    }
}
