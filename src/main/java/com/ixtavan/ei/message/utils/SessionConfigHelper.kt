/*
 * Reads and writes a session's on-top and do-not-disturb flags. The two do* methods send the same
 * request shape to the backend and change local state only in the success callback. A failure is
 * only logged and leaves local state as it was, so isTop and isDoNotDisturb keep returning the old
 * values.
 */
package com.ixtavan.ei.message.utils

import android.annotation.SuppressLint
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.data.repo.SessionApiRepository
import com.ixtavan.ei.message.data.vo.SessionAllTypeEnum
import com.ixtavan.ei.message.data.vo.SessionTopRequest
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum

/**
 * A session's "on top" and "do not disturb" settings. Both are saved on the server first; then "on
 * top" is kept as the recent contact's sticky tag, "do not disturb" as the team's notify type (a
 * team) or in the local set of muted accounts (a person or an account).
 */
object SessionConfigHelper {

    private const val TAG = "SessionConfigHelper"
    /**
     * Preferences file of do-not-disturb booleans keyed by session id, used only for sessions that
     * are not teams.
     */
    private const val SP_NAME = "session_not_disturb"

    @JvmStatic
    fun isTop(sessionId: String, type: SessionTypeEnum): Boolean {
        // With no recent contact, the session counts as not on top.
        val recent = NIMClient.getService(MsgService::class.java).queryRecentContact(sessionId, type) ?: return false
        // Only the sticky bit counts: tag 3 gives 3 and 1 = 1, so the session is on top; tag 2
        // gives 0, so it is not.
        return recent.tag and MessageUtils.RECENT_TAG_STICKY != 0L
    }

    @JvmStatic
    fun isDoNotDisturb(sessionId: String, type: SessionTypeEnum): Boolean {
        return if (type == SessionTypeEnum.Team) {
            // An unknown team gives null, which is not Mute, so the result is false.
            NIMClient.getService(TeamService::class.java).queryTeamBlock(sessionId)?.messageNotifyType == TeamMessageNotifyTypeEnum.Mute
        } else {
            // Reads the value written by doSessionNotDisturbServer and defaults to false for a
            // session never set.
            AppConfig.application.getSharedPreferences(SP_NAME, 0).getBoolean(sessionId, false)
        }
    }

    /**
     * Team sessions go out as TEAM and every other session type as PERSON. The enable flag carries
     * the new on-top or do-not-disturb value.
     */
    private fun request(sessionId: String, type: SessionTypeEnum, enable: Boolean) = SessionTopRequest(
        (if (type == SessionTypeEnum.Team) SessionAllTypeEnum.TEAM else SessionAllTypeEnum.PERSON).type.toInt(),
        sessionId, enable
    )

    @SuppressLint("CheckResult")
    @JvmStatic
    fun doSessionTopServer(sessionId: String, type: SessionTypeEnum, top: Boolean) {
        SessionApiRepository.instance.setSessionTop(request(sessionId, type, top)).ioToMain().subscribe({
            val service = NIMClient.getService(MsgService::class.java)
            // If the server accepted the change but no recent contact exists, nothing changes
            // locally.
            val recent = service.queryRecentContact(sessionId, type) ?: return@subscribe
            // Sets or clears only the sticky bit and keeps the other bits: tag 2 put on top
            // becomes 3, and tag 3 taken off becomes 2.
            recent.tag = if (top) recent.tag or MessageUtils.RECENT_TAG_STICKY else recent.tag and MessageUtils.RECENT_TAG_STICKY.inv()
            service.updateRecent(recent)
        }, { Blog.e(TAG, "doSessionTopServer failed:${it.message}") })
    }

    @SuppressLint("CheckResult")
    @JvmStatic
    fun doSessionNotDisturbServer(sessionId: String, type: SessionTypeEnum, notDisturb: Boolean) {
        SessionApiRepository.instance.setSessionNotDisturb(request(sessionId, type, notDisturb)).ioToMain().subscribe({
            if (type == SessionTypeEnum.Team) {
                // Mute here is what isDoNotDisturb reads back for a team; switching it off
                // restores the All notify type.
                NIMClient.getService(TeamService::class.java).muteTeam(
                    sessionId, if (notDisturb) TeamMessageNotifyTypeEnum.Mute else TeamMessageNotifyTypeEnum.All
                )
            } else {
                // Non-team sessions keep the flag in the preferences file that isDoNotDisturb
                // reads.
                AppConfig.application.getSharedPreferences(SP_NAME, 0).edit().putBoolean(sessionId, notDisturb).apply()
            }
        }, { Blog.e(TAG, "doSessionNotDisturbServer failed:${it.message}") })
    }
}
