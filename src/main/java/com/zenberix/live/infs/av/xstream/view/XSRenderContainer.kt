/*
 * Hosts one XSVideoView inside the base render container. addRender stores the view and adds it as
 * a child, and the other overrides act on the view that was stored last.
 */
package com.zenberix.live.infs.av.xstream.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.view.View
import com.zenberix.live.infs.av.view.BaseRenderContainer

class XSRenderContainer(context: Context) : BaseRenderContainer(context) {

    private var videoView: XSVideoView? = null

    override fun takeSnapshot(): Bitmap {
        TODO("Not yet implemented")
    }

    override fun renderView(): View {
        return videoView as View
    }

    /**
     * Before addRender these safe calls do nothing. After it, the translucent pixel format is set
     * whether isOverlay is true or false.
     */
    override fun setZOrderMediaOverlay(isOverlay: Boolean) {
        videoView?.setZOrderMediaOverlay(isOverlay)
        videoView?.holder?.setFormat(PixelFormat.TRANSLUCENT)
    }

    /**
     * renderView casts the stored view directly, so addRender has to be called before it.
     */
    fun addRender(xsVideoView: XSVideoView) {
        this.videoView = xsVideoView
        addView(xsVideoView)
    }
}
