/*
 * Shows a team's QR code page: the header icon and name come from NimUIKit's team provider, and
 * the QR image and validity text are requested through ScanCodeJoinTeamViewModel. The team id
 * arrives as the "teamId" extra set by start; an empty id finishes the page before views and
 * listeners are set up. hasNetwork records whether the QR request was sent, and save and share act
 * only when it is true. Regaining the network reruns initData. Save and share both work on the
 * saveRl layout, whose drawing cache is built in initView and released in onDestroy.
 */
package com.ixtavan.ei.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.NetworkUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.ei.message.data.vo.TeamQrcodeRequest
import com.bumptech.glide.Glide
import com.netease.nim.uikit.api.NimUIKit

/**
 * @描述  群二维码页面
 */
class ScanCodeJoinTeamActivity : BaseMvvmActivity<ScanCodeJoinTeamViewModel>(), View.OnClickListener {

    companion object {
        const val REQUEST_CODE_FORWARD = 1
        private const val TAG = "ScanCodeJoinTeam"

        /**
         * Stores the id under the "teamId" key that getIntentData reads back.
         */
        fun start(activity: Activity, teamId: String) {
            val intent = Intent()
            intent.setClass(activity, ScanCodeJoinTeamActivity::class.java)
            intent.putExtra("teamId", teamId)
            activity.startActivity(intent)
        }
    }

    /**
     * 布局保存的控件，方便二维码保存
     */
    private lateinit var saveRl: RelativeLayout

    override fun getLayout() = R.layout.activity_scan_code_join_team

    private lateinit var backImageView: ImageView
    override fun getLeftView(context: Context): View? {
        backImageView = TitleBarHelper.createBackView(context) as ImageView
        return backImageView
    }

    override fun getTitle(context: Context): String? {
        return getString(R.string.message_team_qrcode)
    }

    /**
     * 群id
     */
    private lateinit var teamId: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the false call in onDestroy, so networkChange is only delivered while the
        // page exists.
        registerNetworkChangeListener(true)

        getIntentData()
        initData()

        // finish() only schedules the close; the return skips initView and initListener, so
        // neither button gets a click listener.
        if (teamId.isEmpty()) {
            finish()
            Blog.e(TAG, "onCreate: teamId.isEmpty ")
            return
        }

        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 群id为空时页面提前结束，saveRl 未初始化
        if (::saveRl.isInitialized) {
            saveRl.destroyDrawingCache()
        }
        registerNetworkChangeListener(false)
    }

    private fun getIntentData() {
        // A missing extra makes !! throw here; only an empty string reaches the check in onCreate.
        teamId = intent.getStringExtra("teamId")!!
        Blog.d("Chen", "teamId= $teamId")
    }

    /**
     * 是否有网络
     */
    private var hasNetwork = false
    private fun initData() {
        // 网络情况
        if (!NetworkUtil.isNetworkConnected(this@ScanCodeJoinTeamActivity)) {
            ToastUtils.showToast(getString(R.string.common_connect_fail))
            hasNetwork = false
        } else {
            // The QR image view and the validity TextView are passed in so the view model can fill
            // them when the request completes.
            TeamQrcodeRequest(teamId).apply {
                mViewModel.getTeamQrcode(this, findViewById(R.id.qrcode_team), findViewById(R.id.validate_info))
            }
            // True means the request was sent, not that it succeeded.
            hasNetwork = true
        }
        //基本信息
        NimUIKit.getTeamProvider().getTeamById(teamId).apply {
            Glide.with(this@ScanCodeJoinTeamActivity)
                .applyDefaultRequestOptions(GlideUtils.getCommonRequestOptions())
                .load(this?.icon ?: "")
                .into(findViewById<RoundedImageView>(R.id.team_info_header))

            findViewById<TextView>(R.id.team_info_name).text = this?.name
        }

    }

    private fun initListener() {
        findViewById<TextView>(R.id.save_qrcode).setOnClickListener(this)
        findViewById<TextView>(R.id.share_qrcode).setOnClickListener(this)
    }

    /**
     * A reconnect reruns all of initData, requesting the QR code again and reloading the header; a
     * disconnect changes nothing, so hasNetwork keeps its last value.
     */
    override fun networkChange(isConnected: Boolean) {
        if (isConnected) {
            initData()
        }
    }

    private fun initView() {
        saveRl = findViewById(R.id.qrcode_team_save_rl)
        // The cache is enabled and built here, before any save or share click can reach the view
        // model.
        saveRl.isDrawingCacheEnabled = true
        saveRl.buildDrawingCache()
    }

    override fun onClick(v: View) {
        // Each branch looks its view up again; a match needs v to be that same view, and the
        // branch still does nothing while hasNetwork is false.
        when (v) {
            findViewById<TextView>(R.id.save_qrcode) -> {
                if (hasNetwork)
                    mViewModel.saveQrCode(true, saveRl, this)
            }
            findViewById<TextView>(R.id.share_qrcode) -> {
                if (hasNetwork)
                    mViewModel.shareQrCode(this, saveRl)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK with REQUEST_CODE_FORWARD shows the success toast; other result codes are
        // ignored.
        if (requestCode == REQUEST_CODE_FORWARD) {
            when (resultCode) {
                RESULT_OK -> {
                    ToastUtils.showSuccessImageToast(this, "分享成功")
                }
            }
        }
    }
}
