/*
 * Answers brand and push-support checks by delegating to vendor push SDKs. MzSystemUtils handles
 * Huawei, Xiaomi and Meizu, PushManager handles Oppo, and PushClient handles vivo. Every call
 * recomputes the answer instead of caching it.
 */
package com.ixtavan.ei.common.utils

import android.os.Build
import com.ixtavan.ei.library.config.AppConfig
import com.heytap.mcssdk.PushManager
import com.meizu.cloud.pushsdk.util.MzSystemUtils
import com.vivo.push.PushClient
import java.util.Locale

object DeviceUtils {

    fun isHuaWei(): Boolean {
        return MzSystemUtils.isHuaWei()
    }

    fun isXiaoMi(): Boolean {
         return MzSystemUtils.isXiaoMi()
    }

    fun isMeiZu(): Boolean {
       return MzSystemUtils.isMeizu(AppConfig.application)
    }

    fun isOppo(): Boolean {
        // OnePlus brands are rejected before PushManager.isSupportPush is consulted.
        return !Build.BRAND.toLowerCase(Locale.getDefault()).contains("oneplus") &&
                PushManager.isSupportPush(AppConfig.application)
    }

    fun isVIVO(): Boolean {
        var pushClient = PushClient.getInstance(AppConfig.application)
        return pushClient.isSupport
    }
}
