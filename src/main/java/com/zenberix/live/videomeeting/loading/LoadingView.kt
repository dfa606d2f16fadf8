/*
 * Loading view that only inflates its layout; its load and lifecycle hooks are left empty.
 */
package com.zenberix.live.videomeeting.loading

import android.content.Context
import android.util.AttributeSet
import com.zenberix.live.videomeeting.base.BaseView
import com.zenberix.video_meeting.R

class LoadingView : BaseView {

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun getLayoutId(): Int {
        return R.layout.meeting_loading_layout
    }

    /**
     * Reload, load, release and initViews have no effect for this view.
     */
    override fun reLoad() {

    }

    override fun load() {

    }

    override fun release() {

    }

    override fun initViews() {

    }
}
