package com.ixtavan.ei.message

import android.app.Activity
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.demo.session.extension.AVCallCreateAttachment
import com.netease.nim.demo.session.extension.AVCallP2PAttachment
import com.netease.nim.demo.session.extension.AVCallTeamAttachment
import com.netease.nim.demo.session.extension.LinkAttachment
import com.netease.nim.demo.session.extension.MultiRetweetAttachment
import com.netease.nim.demo.session.extension.ReactiveCardAttachment
import com.netease.nim.demo.session.extension.RedPacketAttachment
import com.netease.nim.demo.session.extension.RedPacketOpenedAttachment
import com.netease.nim.demo.session.extension.ServiceNumAttachment
import com.netease.nim.demo.session.extension.StickerAttachment
import com.netease.nim.uikit.business.recent.RecentContactsCallback
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * The session lists' callback: a tap opens the chat, or the message box for its entry; an
 * attachment shows as the label of its message type (a sticker, merged forward, card, red packet, link or service
 * number's article as its own text, a team notice as the text it carries, a red packet's opened notice as its line,
 * a call record as [语音通话] for call type 1 and [视频通话] for the others, as the call's push text reads).
 */
class CustomRecentContactsCallback(private val activity: Activity) : RecentContactsCallback {

    override fun onRecentContactsLoaded() {
    }

    override fun onUnreadCountChange(unreadCount: Int) {
    }

    override fun onItemClick(recent: RecentContact) {
        when {
            recent.contactId == "-1" -> NotDisturbDrawerActivity.startActivity(activity)
            recent.sessionType == SessionTypeEnum.Team -> SessionHelper.startTeamSession(activity, recent.contactId)
            else -> SessionHelper.startP2PSession(activity, recent.contactId)
        }
    }

    override fun getDigestOfAttachment(recent: RecentContact, attachment: MsgAttachment?): String? {
        return when (attachment) {
            is StickerAttachment -> attachment.content
            is MultiRetweetAttachment -> attachment.content
            is ReactiveCardAttachment -> attachment.content
            is RedPacketAttachment -> attachment.content
            is RedPacketOpenedAttachment -> attachment.getDesc(recent.sessionType, recent.contactId)
            is LinkAttachment -> attachment.content
            is ServiceNumAttachment -> attachment.content
            is AVCallP2PAttachment -> callDigest(attachment.callType)
            is AVCallTeamAttachment -> callDigest(attachment.callType)
            is AVCallCreateAttachment -> callDigest(attachment.callType)
            is NotificationAttachment -> recent.content
            else -> recent.msgType?.sendMessageTip?.takeIf { it.isNotEmpty() }
        }
    }

    override fun getDigestOfTipMsg(recent: RecentContact): String? = null

    private fun callDigest(callType: Int): String = activity.getString(
        if (callType == 1) R.string.nim_status_bar_audio_call_message else R.string.nim_status_bar_video_call_message
    )
}
