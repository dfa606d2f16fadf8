/*
 * Stateless RxJava success handler that only debug-logs the SendResult, null included; as an
 * object, one instance serves every subscription.
 */
package com.netease.nim.uikit.business.session.activity

import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.data.vo.SendResult
import io.reactivex.functions.Consumer
object AddUsersSuccessConsumer : Consumer<SendResult> {
    override fun accept(result: SendResult?) {
        Blog.d("AudioVideoCallActivity", "sendCreateAVCallMsg: sendResult=$result")
    }

}
