/*
 * Extends the library VideoView and passes three zero floats to each constructor. The code-only
 * constructor also passes a 320×240 Point.
 */
package com.zenberix.live.infs.av.xstream.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import com.shijie.rendermanager.videoRender.VideoView

class XSVideoView : VideoView {
    constructor(context: Context) : super(context, Point(320, 240), 0f, 0f, 0f)
    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet,
        0f,
        0f,
        0f
    )
}
