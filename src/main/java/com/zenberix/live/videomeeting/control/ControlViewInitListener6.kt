/*
 * Handles a camera request against the camera icon's selected state. A true request shows a
 * confirmation dialog, and the camera is toggled only if the user accepts. A false request calls
 * clickCamera at once.
 */
package com.zenberix.live.videomeeting.control

import android.app.Dialog
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.live.videomeeting.utils.MeetingCommonDialog

internal class ControlViewInitListener6(val view: ControlView) : ((Boolean) -> Unit){
    override fun invoke(check: Boolean) {
        // Acts only when check differs from cameraIV's selected state, so a request that matches
        // the current state does nothing.
        if (check != view.cameraIV.isSelected) {
            if (check) {
                val dialog: Dialog = MeetingCommonDialog.getInstance(view.context)
                        .cancelAble(true)
                        .title("主持人请求打开你的摄像头")
                        .negativeText("拒绝")
                        .positiveText("同意")
                        .setAlertListener(ControlViewInitListener6Alert(this))
                dialog.show()
                VdsAgent.showDialog(dialog)
            } else {
                view.clickCamera()
            }
        }
    }
}
