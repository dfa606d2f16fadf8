package com.zenberix.live.videomeeting.control

import com.zenberix.live.videomeeting.utils.MeetingCommonDialog

/**
 * Dialog listener for the microphone request. Accepting toggles mute through clickMute, and
 * rejecting dismisses the shared dialog instance for the view's context.
 */
internal class ControlViewInitListener7Alert(private val outer: ControlViewInitListener7): MeetingCommonDialog.AlertListener{
    override fun ok() {
        outer.view.clickMute()
    }

    override fun cancel() {
        MeetingCommonDialog.getInstance(outer.view.context).dismiss()
    }
}
