/*
 * Shows the sign-in QR code for one meeting and lets the user save the framed code as an image.
 * onCreate runs a fixed chain: read meetingId from the launching Intent, check connectivity and,
 * if online, ask MeetingQRCodeViewModel to load the code into the qrcode_meeting ImageView, then
 * enable a drawing cache on the save layout and attach the save listener. The hasNetwork flag set
 * in that chain gates saving, and onDestroy releases the drawing cache.
 */
package com.ixtavan.ei.workbench.meeting.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.NetworkUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.workbench.R
import com.ixtavan.ei.workbench.meeting.utils.InjectorUtils
import com.ixtavan.ei.workbench.meeting.viewmodel.MeetingQRCodeViewModel
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

class MeetingQRCodeActivity : BaseMvvmActivity<MeetingQRCodeViewModel>(), View.OnClickListener {

    /**
     * Set once from the Intent extra in getIntentData; because it is lateinit, reading it before
     * then throws.
     */
    private lateinit var meetingId: String

    private lateinit var backImageView: ImageView
    private lateinit var saveRl: RelativeLayout

    /**
     * Sampled only once in initData, so reconnecting later does not turn it on and saving stays
     * off until the activity is created again.
     */
    private var hasNetwork = false

    override fun getLayout(): Int {
        return R.layout.activity_meeting_qr_code
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context).apply {
            backImageView = this as ImageView
        }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getMeetingQRCodeFactory()
    }

    /**
     * Only a forwarding request that returns RESULT_OK shows the success toast; cancels and other
     * request codes get nothing beyond the superclass handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_FORWARD && resultCode == RESULT_OK) {
            ToastUtils.showSuccessImageToast(this, "分享成功")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: initData passes meetingId on, so getIntentData must run first.
        getIntentData()
        initData()
        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        saveRl.destroyDrawingCache()
    }

    private fun getIntentData() {
        // The !! throws if the Intent lacks a "meetingId" extra; start always sets it.
        meetingId = intent.getStringExtra("meetingId")!!
        Blog.d("Alex", "meetingId= $meetingId")
    }

    override fun getTitle(context: Context): String? {
        return "签到二维码"

    }

    private fun initData() {
        //如果有网络则获取签到二维码
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.common_connect_fail))
            hasNetwork = false
        } else {
            mViewModel.getMeetingSignatureQRCode(meetingId, findViewById(R.id.qrcode_meeting))
            hasNetwork = true
        }

    }

    private fun initView() {
        saveRl = findViewById(R.id.qrcode_team_save_rl)
        // Keep a drawing cache so the layout can be saved as an image
        saveRl.isDrawingCacheEnabled = true
        saveRl.buildDrawingCache()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.save_qrcode).setOnClickListener(this)
    }

    @Instrumented
    override fun onClick(v: View?) {
        VdsAgent.onClick(this, v)
        when (v) {
            // Finds the clicked view by comparing it with the looked-up save button, the only view
            // this listener is attached to.
            findViewById<TextView>(R.id.save_qrcode) -> {
                // When offline at creation no code was requested, so the click is ignored.
                if (hasNetwork) {
                    mViewModel.saveQrCode(true, relativeLayout = saveRl, activity = this)
                }
            }
        }
    }

    companion object {
        const val REQUEST_CODE_FORWARD = 1

        @JvmStatic
        fun start(context: Context, meetingId: String) {
            val intent = Intent()
            intent.setClass(context, MeetingQRCodeActivity::class.java)
            // This key must match the one getIntentData reads.
            intent.putExtra("meetingId", meetingId)
            context.startActivity(intent)
        }
    }

}
