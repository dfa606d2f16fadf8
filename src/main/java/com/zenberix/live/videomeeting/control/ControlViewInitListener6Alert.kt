package com.zenberix.live.videomeeting.control

import com.zenberix.live.videomeeting.utils.MeetingCommonDialog

/**
 * Dialog listener for the camera request. Accepting toggles the camera through clickCamera, and
 * rejecting dismisses the shared dialog instance for the view's context.
 */
internal class ControlViewInitListener6Alert(private val outer: ControlViewInitListener6) : MeetingCommonDialog.AlertListener {
    override fun ok() {
        outer.view.clickCamera()
    }

    override fun cancel() {
        MeetingCommonDialog.getInstance(outer.view.context).dismiss()
    }
}
