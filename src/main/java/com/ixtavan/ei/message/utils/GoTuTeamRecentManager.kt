/*
 * Keeps an in-memory map from contact id to GoTuTeamRecentContact, a RecentContact built from a
 * team's newest message. Callers can swap that entry in for the plain contact or read its time.
 */
package com.ixtavan.ei.message.utils

import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

object GoTuTeamRecentManager {

    private val allTeamMemberRecentContacts = mutableMapOf<String, GoTuTeamRecentContact>()

    /**
     * 群最后一条消息-创建一个新的收集类
     */
    @JvmStatic
    fun createGoTuRecentContact(newestMsg: IMMessage, contact: RecentContact) {
        // A later call for the same contact id replaces the earlier entry.
        allTeamMemberRecentContacts[contact.contactId] = GoTuTeamRecentContact(contact, newestMsg)
    }

    /**
     * 获取群收集类，如果有就返回群收集类，如果没有就返回正常 contact
     */
    @JvmStatic
    fun getGoTuRecentContact(contact: RecentContact): RecentContact {
        return allTeamMemberRecentContacts[contact.contactId] ?: contact
    }

    /**
     * 取出群最后回复时间
     */
    @JvmStatic
    fun getLastMsgTime(contact: RecentContact): Long {
        // Returns 0 when nothing is stored for the contact, including when the map is empty.
        return if (allTeamMemberRecentContacts.isNotEmpty()) {
            allTeamMemberRecentContacts[contact.contactId]?.time ?: 0
        } else {
            0
        }
    }
}
