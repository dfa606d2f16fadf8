/*
 * Saves a base64 image sent by the page and answers whether a file was written.
 */
package com.ixtavan.ei.common.jockey.jsbridge

import android.graphics.BitmapFactory
import android.util.Base64
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.ei.library.utils.FileUtil
import com.ixtavan.ei.library.utils.ImageUtils
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import org.json.JSONObject

/**
 * 保存图片到本地: {"base64":"..."} is saved to the gallery; answers true when saved.
 */
@JsBridgeEvent("saveToLocal")
class SaveToLocalJsBridgeEvent : IRegisterHandler {
    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        onReturnValue: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        // Strips a data-URL prefix, so "data:image/png;base64,AAAA" becomes "AAAA"; text without
        // "base64," is kept whole, and a missing key gives "".
        val base64 = (data as? JSONObject)?.optString("base64")?.substringAfter("base64,")
        if (base64.isNullOrEmpty()) {
            onReturnValue?.onResult(false)
            return
        }
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        // Bytes that are not an image decode to null, so no file is written and the answer is
        // false.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val file = bitmap?.let { FileUtil.saveBitmap2file(it) }
        if (file != null) ImageUtils.updateGallery(jockeyWebViewActivity, file.absolutePath)
        onReturnValue?.onResult(file != null)
    }
}
