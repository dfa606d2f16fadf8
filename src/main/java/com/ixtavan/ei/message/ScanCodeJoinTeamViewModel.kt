package com.ixtavan.ei.message

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.library.utils.FileUtil
import com.ixtavan.ei.library.utils.ImageUtils
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.message.data.repo.ITeamApiRepository
import com.ixtavan.ei.message.data.repo.TeamApiRepository
import com.ixtavan.ei.message.data.vo.ScanTeamQrcodeRequest
import com.ixtavan.ei.message.data.vo.ScanTeamQrcodeResponseData
import com.ixtavan.ei.message.data.vo.TeamQrcodeRequest
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A team's join code: fetched from the server and drawn as a QR code, saved to the gallery or
 * shared into chats; and the other side: what a scanned code names, and joining by it.
 */
class ScanCodeJoinTeamViewModel(
    private val teamApiRepository: ITeamApiRepository = TeamApiRepository.instance
) : BaseViewModel() {

    /** The code's text, once fetched. */
    var qrcode: String = ""
        private set

    /** Whether the last fetch of the code failed: the card then has no code to save or share. */
    private var qrcodeFailed = false

    fun getTeamQrcode(request: TeamQrcodeRequest, qrcodeView: ImageView, validateInfo: TextView) {
        teamApiRepository.getTeamQrcode(request).ioToMain().subscribe({
            qrcode = it.qrcode
            qrcodeFailed = false
            qrcodeView.setImageBitmap(createQrBitmap(it.qrcode, QR_SIZE))
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(it.expireTime))
            validateInfo.text = validateInfo.context.getString(R.string.message_team_qrcode_validate, date)
        }, {
            it.printStackTrace()
            qrcodeFailed = true
            validateInfo.text = it.localizedMessage ?: it.toString()
        }).addTo(mDisposable)
    }

    /** What a scanned team code names. */
    fun scanTeamQrcode(data: String): Observable<ScanTeamQrcodeResponseData> =
        teamApiRepository.scanTeamQrcode(ScanTeamQrcodeRequest(data))

    /** Joins the team a scanned code names. */
    fun joinTeam(data: String): Observable<ScanTeamQrcodeResponseData> =
        teamApiRepository.joinTeamQrcode(ScanTeamQrcodeRequest(data))

    /** Saves the code card as a picture in the gallery; a toast tells when [showToast]. */
    fun saveQrCode(showToast: Boolean, view: View, activity: Activity): String? {
        val file = if (qrcodeFailed) null else FileUtil.saveBitmap2file(snapshot(view))
        if (file == null) {
            if (showToast) ToastUtils.showFailImageToast(activity, activity.getString(R.string.message_team_qrcode_save_fail))
            return null
        }
        ImageUtils.updateGallery(activity, file.absolutePath)
        if (showToast) ToastUtils.showSuccessImageToast(activity, activity.getString(R.string.message_team_qrcode_saved))
        return file.absolutePath
    }

    /** Saves the card and lets the user pick the chats to send it to. */
    @SuppressLint("CheckResult")
    fun shareQrCode(activity: Activity, view: View) {
        val path = saveQrCode(false, view, activity) ?: return
        val message: IMMessage = MessageBuilder.createImageMessage("0", SessionTypeEnum.P2P, java.io.File(path), null)
        ARouter.getInstance().build("/contact/select/conversation")
            .withSerializable("selectMessageList", arrayListOf(message))
            .navigation(activity, ScanCodeJoinTeamActivity.REQUEST_CODE_FORWARD)
    }

    private fun snapshot(view: View): Bitmap {
        val width = if (view.width > 0) view.width else QR_SIZE
        val height = if (view.height > 0) view.height else QR_SIZE
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    companion object {
        const val QR_SIZE = 480

        @JvmStatic
        fun createQrBitmap(content: String, size: Int): Bitmap {
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
            val pixels = IntArray(size * size)
            for (y in 0 until size) {
                for (x in 0 until size) {
                    pixels[y * size + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        }
    }
}
