/*
 * Base for one participant's tile in the video pager. Subclasses attach a media stream to a lazily
 * created VideoItemView and tear it down.
 */
package com.baijiahulian.live.ui.study.videopager.pager

import android.content.Context
import com.zenberix.live.videomeeting.model.SessionUserModel
import com.zenberix.live.videomeeting.videopager.VideoItemView

abstract class MeetingItem(context: Context) {

    /**
     * Must be assigned before syncStream or close runs, and before any stutter event arrives,
     * because subclasses read it there.
     */
    lateinit var userModel: SessionUserModel
    var isActive = true
    val context: Context = context

    abstract fun syncStream()

    abstract fun getView(): VideoItemView

    abstract fun hasView(): Boolean

    abstract fun createView()

    abstract fun release()

    abstract fun detachView()

    /**
     * 关闭音视频流
     */
    abstract fun close()
}
