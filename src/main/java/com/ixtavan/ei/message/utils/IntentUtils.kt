/*
 * Decides whether a launch Intent carries work to handle: a notification click, one of two
 * shortcut data strings, or a URL scheme call. hasIntentsToHandle combines the three checks after
 * a null test.
 */
package com.ixtavan.ei.message.utils

import android.content.Intent
import android.text.TextUtils
import com.ixtavan.ei.message.R
import com.netease.nim.uikit.api.NimUIKit

object IntentUtils {

    fun hasIntent(intent: Intent?): Boolean {
        return intent != null
    }

    /**
     * 有以下其中一个，就返回 true
     * 1、消息通知栏点击的 Intent
     * 2、快捷方式的 Intent
     * 3、外部 URL Scheme 调起的 Intent
     */
    fun hasIntentsToHandle(intent: Intent): Boolean {
        if (this.hasIntent(intent)) {
            // The checks short-circuit, so the first match returns true without running the rest.
            if (hasNotificationIntentToHandle(intent) || hasShortCutIntentToHandle(intent) || hasBrowsableIntentToHandle(
                    intent
                )
            ) {
                return true
            }
        }

        return false
    }


    /**
     * 消息通知栏点击事件
     */
    fun hasNotificationIntentToHandle(intent: Intent): Boolean {
        return intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")
    }


    /**
     * 快捷方式事件
     */
    fun hasShortCutIntentToHandle(intent: Intent): Boolean {
        // The Intent's data string, not its action, is compared with the two shortcut string
        // resources; null or empty data gives false.
        val action = intent.dataString
        if (!TextUtils.isEmpty(action)) {
            if (action == NimUIKit.getContext().resources.getString(R.string.common_shortcut_data_access)
                || action == NimUIKit.getContext().resources.getString(R.string.common_shortcut_data_scan)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * 外部 URL Scheme 调起事件
     */
    fun hasBrowsableIntentToHandle(intent: Intent): Boolean {
        val uri = intent.data
        // True only when the data URI has a query parameter a equal to url; a null URI or a
        // missing parameter gives false.
        return if (uri != null) {
            ("url" == uri.getQueryParameter("a"))
        } else false
    }

}
