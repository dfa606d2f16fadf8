/*
 * Lets a web page start a QR scan: doPerform asks for camera permission and, once granted, opens
 * the scanner screen for a result, and onActivityResult replies to the page through Jockey. The
 * jockey, the WebView and the reply event name are kept in fields between the two calls. So
 * doPerform must run before a result arrives, and a second request overwrites the first's fields.
 */
package com.ixtavan.ei.common.jockey.event

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import androidx.annotation.Keep
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.showToast
import com.baijiahulian.jockeyjs.Jockey
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * 网页扫码
 */
@JockeyEvent("scanQrCode")
@Keep
class ScanQrCodeJockey : JockeyHandlerWrapper() {

    companion object {
        /**
         * Serves both as the boolean extra sent with the scan request and as the key the scanned
         * text comes back under.
         */
        const val SCAN_QR_CODE_REQUEST_TAG = "backtoLastActivity"

        const val SCAN_QR_CODE_REQUEST_CODE = 1
    }

    private lateinit var mJockey: Jockey

    private lateinit var mWebView: WebView

    private var mJockeyType: String? = null



    @SuppressLint("CheckResult")
    override fun doPerform(
        activity: JockeyWebViewActivity,
        jockey: Jockey,
        webView: WebView,
        map: kotlin.collections.Map<Any, Any>?
    ) {
        mJockey = jockey
        mWebView = webView
        mJockeyType = map?.get("jockeyType") as? String

        RxPermissions(activity)
            .requestEach(Manifest.permission.CAMERA)
            .subscribe { permission ->
                when {
                    permission.granted -> {
                        // completion fills in the route's destination class, so a plain Intent can
                        // be built and started for a result instead of navigating through ARouter.
                        val postcard = ARouter.getInstance().build("/zxing/main")
                        LogisticsCenter.completion(postcard)
                        val intent = Intent(activity, postcard.destination)
                        intent.putExtra(SCAN_QR_CODE_REQUEST_TAG, true)
                        activity.startForResult(intent, SCAN_QR_CODE_REQUEST_CODE, this)
                    }
                    // Denied with a rationale gets one toast; denied without one, as after the
                    // user chose not to be asked again, gets a different toast.
                    permission.shouldShowRequestPermissionRationale -> "需要相机权限".showToast()
                    else -> "需要去配置相机权限".showToast()
                }
            }
    }

    /**
     * 回调处理
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The page always gets a reply. scanResult starts empty and is replaced only on RESULT_OK
        // with request code 1 and a non-null extra, so a scan of abc sends {scanResult: abc} and a
        // cancelled scan sends an empty string.
        val map = HashMap<String, String>()
        map["scanResult"] = ""
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_QR_CODE_REQUEST_CODE) {
            val result = intent?.getStringExtra(SCAN_QR_CODE_REQUEST_TAG)
            Blog.d("网页扫码结果为:$result")
            result?.let {
                map["scanResult"] = result
            }
        }
        mJockey.send(mJockeyType, mWebView, map)
    }
}
