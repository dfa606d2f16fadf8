package com.netease.nim.uikit.business.session.activity

import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.data.vo.SendResult
import g.c.x.g_2

/**
 * Only logs the send result, which is printed as null when absent.
 */
object ReInviteUserConsumer : g_2<SendResult> {
    override fun accept(result: SendResult?) {
        Blog.d("AudioVideoCallActivity", "sendCreateAVCallMsg: sendResult=$result")
    }

}
