/*
 * Lets a web page scan a QR code. After the CAMERA permission is granted, it launches the screen
 * routed at "/zxing/main" through JsBridge.startForResult. When the result returns, it sends a
 * JSON object with "scanResult" to the page. The page's callback is kept in a field between the
 * request and the result, so a newer request replaces the callback of an older one.
 */
package com.ixtavan.ei.common.jockey.jsbridge

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.tbruyelle.rxpermissions2.RxPermissions

import org.json.JSONObject

/**
 *usage:
 *
 * 扫描二维码，结果通过mCallback返回给网页的js
 */
@JsBridgeEvent("scanQrCode")
class ScanQrCodeJsBridgeEvent : IRegisterHandler {
    private var mCallback: JSBridgeWebView.WVJBResponseCallback<Any>? = null
    /**
     * The page always gets an object. "scanResult" stays "" unless the result code is -1
     * (Activity.RESULT_OK), the request code matches, and the extra is present, so a cancelled
     * scan returns "".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result = JSONObject()
        result.put("scanResult", "")
        if (resultCode == -1) {
            //返回的是扫码结果
            if (requestCode == SCAN_QR_CODE_REQUEST_CODE) {
                val result1: String?
                result1 = data?.getStringExtra(SCAN_QR_CODE_REQUEST_TAG)
                Blog.d("网页扫码结果为:$result1")
                if (result1 != null) {
                    result.put("scanResult", result1)
                }
            }
        }
        mCallback?.onResult(result)
    }

    @SuppressLint("CheckResult")
    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        onReturnValue: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        mCallback = onReturnValue
        val rxPermissions = RxPermissions(jockeyWebViewActivity)
        rxPermissions.requestEach(Manifest.permission.CAMERA).subscribe { permission ->
            if (permission.granted) {
                // LogisticsCenter.completion fills in the route's destination class, so a plain
                // Intent can be built and started for a result instead of using ARouter
                // navigation.
                val postcard = ARouter.getInstance().build("/zxing/main")
                LogisticsCenter.completion(postcard)
                val intent = Intent(jockeyWebViewActivity, postcard.destination)
                // The same key carries a boolean true into the scanner and is read back as a
                // string holding the scan result.
                intent.putExtra(SCAN_QR_CODE_REQUEST_TAG, true)
                jsBridge.startForResult(
                    jockeyWebViewActivity,
                    intent,
                    SCAN_QR_CODE_REQUEST_CODE,
                    this@ScanQrCodeJsBridgeEvent
                )
            } else {
                // When the rationale flag is true, the user can be asked again. When it is false,
                // the permission has to be enabled outside the app, so the two toasts differ.
                if (permission.shouldShowRequestPermissionRationale) {
                    showToast("需要相机权限")
                } else {
                    showToast("需要配置相机权限")
                }

            }

        }
    }


    companion object {
        /**
         * This code is the key in JsBridge's pending-result map, so it must not equal another
         * handler's code on the same JsBridge.
         */
        const val SCAN_QR_CODE_REQUEST_CODE = 1
        const val SCAN_QR_CODE_REQUEST_TAG = "backtoLastActivity"
    }
}
