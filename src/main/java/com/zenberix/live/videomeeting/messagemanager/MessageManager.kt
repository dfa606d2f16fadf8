/*
 * Contract for a meeting session's message manager. It exposes the local user and role, the member
 * list, the session server and the audio/video engine parts. It also covers the busy-status,
 * invite, start, end and release operations for a session, which load and builder set up.
 */
package com.zenberix.live.videomeeting.messagemanager

import com.zenberix.live.infs.av.AVEngine
import com.zenberix.live.infs.av.Device
import com.zenberix.live.infs.av.Player
import com.zenberix.live.infs.av.Recorder
import com.zenberix.live.videomeeting.callback.Reason
import com.zenberix.live.videomeeting.lighting.SessionServer
import com.zenberix.live.videomeeting.model.EnterInfoModel
import com.zenberix.live.videomeeting.model.SessionUserModel
import com.zenberix.live.videomeeting.session.SessionBaseCallback

interface MessageManager {
    fun getUserRole(): Int

    fun getSessionType(): Int

    fun getInviteUserNumber(): String?

    fun getSessionId(): String

    fun getMySelf(): SessionUserModel

    fun setMySelfModel(user: SessionUserModel)

    fun getUserList(): List<SessionUserModel>

    fun removeMySelfModel()

    fun removeUserList(sessionId: String, users: List<SessionUserModel>)

    fun addUsersToSession(users: List<SessionUserModel>)

    fun getSessionServer(): SessionServer?

    fun getAVEngine(): AVEngine?

    fun getPlayer(): Player

    fun getRecorder(): Recorder?

    fun getDevice(): Device?

    fun updateUserBusyStatus(userNumber: String, busyStatus: String, onResult: (Map<String, Any>) -> Unit)

    fun updateBusyStatus(userNumber: String, busyStatus: String)

    fun isWhisperSession(): Boolean

    fun reInviteUser(user: SessionUserModel)

    fun sessionStart()

    /**
     * whisper defaults to false, so callers only pass it for whisper sessions.
     */
    fun sessionEnd(sessionJoinTime: Long, reason: Reason, whisper: Boolean = false)

    fun getSessionExtension(): Map<String, Any>?

    fun activityRelease()

    fun load(callback: SessionBaseCallback)

    /**
     * The optional beforeInviteMebmer hook receives the same option before members are invited.
     */
    fun builder(option: EnterInfoModel, beforeInviteMebmer: ((EnterInfoModel) -> Unit)? = null)
}
