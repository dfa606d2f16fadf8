package com.zenberix.live.infs.av.view

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout

abstract class BaseRenderContainer(context: Context) : FrameLayout(context) {
    /*
    这里包含具体的View，可以是OpenGL view，也可以是RTC自带的默认view
    */
    abstract fun renderView(): View

    /*
    OpenGL与一般的View层级关系是不一样的(甚至有Buffer)，需要处理一般View和OpenGL同时显示时的遮盖问题
    true: camera/whiteboard always on top,
    otherwise, keep any view always on top
    */
    abstract fun setZOrderMediaOverlay(overlay: Boolean)

    /**
     * Must return a non-null Bitmap. PlayerView.takeSnapshot returns it.
     */
    abstract fun takeSnapshot(): Bitmap

}
