/*
 * Wraps a RecentContact and splits it in two. The message getters (sender, id, type, status,
 * content, time, attachment) read newestMsg, while the session getters and all the setters go to
 * the wrapped contact.
 */
package com.ixtavan.ei.message.utils

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * A team session shown with its newest message of interest ([newestMsg]) in place of the last one
 * the IM recorded; unread count, tag and extension stay the session's.
 */
class GoTuTeamRecentContact(
    private val contact: RecentContact,
    private val newestMsg: IMMessage
) : RecentContact {

    override fun getContactId(): String = contact.contactId

    override fun getFromAccount(): String? = newestMsg.fromAccount

    override fun getFromNick(): String? = newestMsg.fromNick

    override fun getSessionType(): SessionTypeEnum = contact.sessionType

    override fun getRecentMessageId(): String = newestMsg.uuid

    override fun getMsgType(): MsgTypeEnum = newestMsg.msgType

    override fun getMsgStatus(): MsgStatusEnum = newestMsg.status

    /**
     * The status is written to the wrapped contact, while getMsgStatus reads newestMsg, so the
     * next get does not return the value just set.
     */
    override fun setMsgStatus(msgStatus: MsgStatusEnum) {
        contact.msgStatus = msgStatus
    }

    /**
     * The unread count stays the session's, whichever message is shown.
     */
    override fun getUnreadCount(): Int = contact.unreadCount

    override fun getContent(): String? = newestMsg.content

    override fun getTime(): Long = newestMsg.time

    override fun getAttachment(): MsgAttachment? = newestMsg.attachment

    /**
     * Tags are written straight through to the wrapped contact, so they stay on it.
     */
    override fun setTag(tag: Long) {
        contact.tag = tag
    }

    override fun getTag(): Long = contact.tag

    /**
     * The same map object as the wrapped contact's is returned and set, so changes through either
     * one are seen by both.
     */
    override fun getExtension(): MutableMap<String, Any>? = contact.extension

    override fun setExtension(extension: MutableMap<String, Any>?) {
        contact.extension = extension
    }
}
