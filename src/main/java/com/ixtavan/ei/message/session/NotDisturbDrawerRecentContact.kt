/*
 * Presents another RecentContact as one entry under the fixed contact id "-1". Most getters
 * forward to the wrapped contact, and setMsgStatus writes through to it, while the tag is always 0
 * and setTag and setExtension discard their input. prefixTitle turns the wrapped contact's real id
 * into a "name：" label using its session type.
 */
package com.ixtavan.ei.message.session

import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

class NotDisturbDrawerRecentContact(
        private val lastRecentContact: RecentContact,
        /**
         * 是否在免打扰抽屉里面显示未读数
         */
        var hasUnreadCountInDrawer: Boolean = false) : RecentContact {
    /**
     * Every instance reports "-1" whatever it wraps; the wrapped contact's own id is exposed
     * through lastContactID.
     */
    override fun getContactId(): String = "-1"

    override fun getSessionType(): SessionTypeEnum = lastRecentContact.sessionType

    /**
     * orEmpty turns a null account on the wrapped contact into an empty string, so this override
     * never returns null.
     */
    override fun getFromAccount(): String = lastRecentContact.fromAccount.orEmpty()

    override fun getFromNick(): String = lastRecentContact.fromNick.orEmpty()

    override fun getRecentMessageId(): String = lastRecentContact.recentMessageId

    val lastContactID: String
        get() = lastRecentContact.contactId

    override fun getContent(): String = lastRecentContact.content.orEmpty()

    override fun getTime(): Long = lastRecentContact.time

    override fun getTag(): Long = 0L

    override fun setTag(tag: Long) {
    }

    override fun getUnreadCount(): Int = lastRecentContact.unreadCount

    override fun getMsgStatus(): MsgStatusEnum = lastRecentContact.msgStatus

    override fun setMsgStatus(mse: MsgStatusEnum) {
        // Writes through, so the new status is also seen by anyone holding the wrapped contact.
        lastRecentContact.msgStatus = mse
    }

    override fun getAttachment(): MsgAttachment? = lastRecentContact.attachment

    override fun getExtension(): MutableMap<String, Any>? {
        return lastRecentContact.extension
    }

    override fun setExtension(map: MutableMap<String, Any>?) {
    }

    val prefixTitle: String
        get() {
            var name = ""
            if (sessionType == SessionTypeEnum.P2P) {
                name = UserInfoHelper.getUserNameEx(lastContactID)
            } else if (sessionType == SessionTypeEnum.Team) {
                name = TeamHelper.getTeamName(lastContactID)
            }

            // For session types other than P2P and Team the name stays empty and the result is
            // just "：". A team named Sales gives "Sales：".
            return "$name："
        }

    override fun getMsgType(): MsgTypeEnum = lastRecentContact.msgType
}
