/*
 * Turns the IM's recent sessions into pickable entries. The asynchronous query's result is sorted
 * by time, newest first. toBean maps each session to a RecentPersonBean and returns null for those
 * it skips. The callback receives either the list, which may be empty, or a failure text.
 */
package com.ixtavan.ei.message

import com.ixtavan.ei.common.data.RecentPersonBean
import com.ixtavan.ei.common.data.RecentType
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.ixtavan.ei.message.utils.MessageUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * The recent chats as pickable entries: the colleagues (service and system accounts left out) and,
 * when [containsTeam], the teams the user is in; newest first.
 */
object RecentPersonListManager {

    interface RecentChatDataCallBack {
        fun onSuccess(data: MutableList<RecentPersonBean>)

        fun onFail(error: String?)
    }

    @JvmStatic
    fun getRecentChatDataFromSdk(containsTeam: Boolean, callBack: RecentChatDataCallBack) {
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                    // A failed call and a null list both report failure. Without an exception, the
                    // text is "code:" followed by the response code.
                    if (code != ResponseCode.RES_SUCCESS.toInt() || result == null) {
                        callBack.onFail(exception?.message ?: "code:$code")
                        return
                    }
                    val data = mutableListOf<RecentPersonBean>()
                    result.sortedByDescending { it.time }.forEach { recent ->
                        toBean(recent, containsTeam)?.let { data.add(it) }
                    }
                    callBack.onSuccess(data)
                }
            })
    }

    /**
     * A session is on top when the RECENT_TAG_STICKY bit of its tag is set; other bits don't
     * matter.
     */
    private fun isStickTop(recent: RecentContact) = recent.tag and MessageUtils.RECENT_TAG_STICKY != 0L

    private fun toBean(recent: RecentContact, containsTeam: Boolean): RecentPersonBean? {
        return if (recent.sessionType == SessionTypeEnum.Team) {
            if (!containsTeam) return null
            // A team is kept only if the local provider knows it and the user is still one of its
            // members.
            val team = NimUIKit.getTeamProvider().getTeamById(recent.contactId) ?: return null
            if (!team.isMyTeam) return null
            RecentPersonBean(recent.contactId, team.name, team.icon, RecentType.Team, "", "").apply { isTop = isStickTop(recent) }
        } else {
            // Info that is missing or not a SessionListBean keeps the entry, named by its contact
            // id with null avatar and details. Service, system and robot accounts are dropped.
            val info = NimUIKit.getUserInfoProvider().getUserInfo(recent.contactId) as? SessionListBean
            if (info != null && (info.isServiceNum || info.isSystemNum || info.isRobot)) return null
            RecentPersonBean(
                recent.contactId, info?.name ?: recent.contactId, info?.avatar, RecentType.P2P,
                info?.departmentPathName, info?.displayNumber
            ).apply { isTop = isStickTop(recent) }
        }
    }
}
