/*
 * Contract for a call session: its audio or video type, id, participant list, the local user's
 * model and role, and an optional extension map. It declares operations to add or remove users,
 * update a user's busy status, end the session and release it. Listeners for joining, creation,
 * state changes, invitations, re-invites and speaker updates are installed through setter methods.
 * SessionType converts the raw sessionType integer into an enum.
 */
package com.zenberix.live.videomeeting.session

import com.zenberix.live.videomeeting.callback.OnAddUserToSessionCallback
import com.zenberix.live.videomeeting.callback.OnAddUserToSessionResultCallback
import com.zenberix.live.videomeeting.callback.OnCreateSessionCallback
import com.zenberix.live.videomeeting.callback.OnJoinSessionCallback
import com.zenberix.live.videomeeting.callback.OnReInviteUserCallback
import com.zenberix.live.videomeeting.callback.OnSessionStateChangeCallback
import com.zenberix.live.videomeeting.callback.OnSpeakerUpdateCallback
import com.zenberix.live.videomeeting.model.SessionUserModel

interface Session {

    companion object {

        // 目前支持的呼叫数目
        var maxSupportCalls = 30
            private set
    }

    enum class SessionType(val type: Int) {

        AudioSession(1),

        VideoSession(2);

        companion object {

            /**
             * 1 maps to AudioSession and 2 to VideoSession; any other value, such as 0 or 3, falls
             * back to AudioSession.
             */
            fun from(type: Int): SessionType {
                return when(type) {
                    AudioSession.type -> AudioSession
                    VideoSession.type -> VideoSession
                    else -> AudioSession
                }
            }

        }

    }

    /**
     * Raw type code; SessionType.from turns it into the enum.
     */
    val sessionType: Int

    val sessionId: String

    val userList: List<SessionUserModel>

    val mySelfModel: SessionUserModel

    val userRole: Int

    fun addUsersToSession(users: List<SessionUserModel>)

    fun sessionToString(): String

    fun endSession()

    fun release()

    /**
     * 房间自身定义字段
     * 获取Message付属字段
     */
    val extension: Map<String,Any>?

    fun setOnJoinSessionCallback(onJoinSessionCallback: OnJoinSessionCallback)

    fun setOnSessionStateChangeCallback(onSessionStateChangeCallback: OnSessionStateChangeCallback)

    fun setOnCreateSessionCallback(onCreateSessionCallback: OnCreateSessionCallback)

    fun setOnAddUserToSessionCallback(onAddUserToSessionCallback: OnAddUserToSessionCallback)

    fun setOnAddUserToSessionResultCallback(OnAddUserToSessionResultCallback: OnAddUserToSessionResultCallback)

    fun removeUsersToSession(users: List<SessionUserModel>)

    fun setOnReInviteUserCallback(onReInviteUserCallback: OnReInviteUserCallback)

    /**
     * The result comes back as a map through the callback, not as a return value.
     */
    fun updateUserBusyStatus(userId:String,busyStatus:String,callback:(data:Map<String,Any>)->Unit)

    fun setOnSpeakUpdateCallback(onSpeakUpdateCallback: OnSpeakerUpdateCallback)

    val isWhisperSession: Boolean
}
