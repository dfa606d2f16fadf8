/*
 * Decides, for a target session, whether messages may be forwarded there and which file size cap
 * applies. Sessions that MessageHelper reports as all-members teams get their own cap from
 * RockUtils, and all others get the general cap.
 */
package com.netease.nim.uikit.business.session.helper

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.ixtavan.ei.common.utils.RockUtils
import com.netease.nimlib.sdk.msg.model.IMMessage

object FileSizeLimitHelper {
    @JvmStatic
    fun canForward(context: Context, toSessionId: String, list: ArrayList<IMMessage>?): Boolean {
        if (!MessageHelper.isAllMembersTeam(toSessionId)) {
            return true
        } else if (list == null || list.size <= 0) {
            return true
        }
        // Reached only for an all-members team with a non-empty list. The context is cast to
        // Activity, so a non-Activity context throws here. The first message for which the size
        // check returns true blocks the whole batch.
        for (imMessage in list) {
            if (MessageHelper.checkFileIMMessageSizeLimit(context as Activity, imMessage, true, toSessionId)) {
                return false
            }
        }
        return true

    }

    // 全员群使用单独的文件大小上限
    @JvmStatic
    fun getFileSizeLimit(sessionId: String): Long {
        // An empty sessionId skips the team test and gets the general limit.
        return if (!TextUtils.isEmpty(sessionId) && MessageHelper.isAllMembersTeam(sessionId)) {
            RockUtils.getLimitFileSizeFullMember()
        } else {
            RockUtils.getLimitFileSize()
        }
    }
}
