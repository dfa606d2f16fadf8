/*
 * Handles a microphone request against the mute icon's selected state. A true request shows a
 * confirmation dialog before toggling mute, and a false request calls clickMute directly.
 */
package com.zenberix.live.videomeeting.control

import android.app.Dialog
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.live.videomeeting.utils.MeetingCommonDialog

internal class ControlViewInitListener7(val view: ControlView) : ((Boolean)-> Unit) {
    override fun invoke(check: Boolean) {
        // Acts only when check equals muteIV's selected state. For example, check true with muteIV
        // selected shows the dialog, while check true with muteIV unselected does nothing.
        if (check == view.muteIV.isSelected) {
            if (check) {
                val dialog: Dialog = MeetingCommonDialog.getInstance(view.context)
                        .cancelAble(true)
                        .title("主持人请求打开你的麦克风")
                        .negativeText("拒绝")
                        .positiveText("同意")
                        .setAlertListener(ControlViewInitListener7Alert(this))
                dialog.show()
                VdsAgent.showDialog(dialog)
            } else {
                view.clickMute()
            }
        }
    }
}
