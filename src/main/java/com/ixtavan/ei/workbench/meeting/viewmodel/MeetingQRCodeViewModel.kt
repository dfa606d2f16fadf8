/*
 * Fetches a meeting's sign-in text and draws it into the given ImageView with
 * ScanCodeJoinTeamViewModel's QR helper at that class's QR_SIZE. Saving is handed to a fresh
 * ScanCodeJoinTeamViewModel. The request's subscription is tied to mDisposable.
 */
package com.ixtavan.ei.workbench.meeting.viewmodel

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.message.ScanCodeJoinTeamViewModel
import com.ixtavan.ei.workbench.meeting.repo.IMeetingApiRepository

/**
 * 签到二维码页面ViewModel: the meeting's sign-in code drawn as a QR code, and the card saved to
 * the gallery as the team code is.
 */
class MeetingQRCodeViewModel(private val meetingApiRepository: IMeetingApiRepository) : BaseViewModel() {

    fun getMeetingSignatureQRCode(meetingId: String, qrcodeView: ImageView) {
        meetingApiRepository.getSignatureQRCode(meetingId).ioToMain().subscribe({
            // Code 0 with non-empty data draws the code. Any other code, or empty data, shows the
            // envelope's msg, and a failed request shows the error's message.
            if (it.code == 0 && !it.data.isNullOrEmpty()) {
                qrcodeView.setImageBitmap(ScanCodeJoinTeamViewModel.createQrBitmap(it.data!!, ScanCodeJoinTeamViewModel.QR_SIZE))
            } else {
                ToastUtils.showToast(it.msg)
            }
        }, {
            ToastUtils.showToast(it.message)
        }).addTo(mDisposable)
    }

    fun saveQrCode(showToast: Boolean, relativeLayout: RelativeLayout, activity: Activity): String? =
        ScanCodeJoinTeamViewModel().saveQrCode(showToast, relativeLayout, activity)
}
