/*
 * Entry point to the meeting SDK. Static factories build a SessionImpl either for a new session
 * led by a speaker or for joining an existing session by id. restoreSession resolves a session id,
 * falling back to the one stored under MeetingSessionId. It then connects a fresh SessionServer,
 * queries the session's users, reports success or failure from their states through the optional
 * callback, and releases the server.
 */
package com.zenberix.live.videomeeting

import android.app.Application
import com.zenberix.live.infs.log.ZenbeRixLog
import com.zenberix.live.videomeeting.callback.OnRestoreSessionCallback
import com.zenberix.live.videomeeting.callback.protectedcallback.ConnectStatusCallback
import com.zenberix.live.videomeeting.lighting.SessionServer
import com.zenberix.live.videomeeting.model.SessionUserModel
import com.zenberix.live.videomeeting.model.UserRole
import com.zenberix.live.videomeeting.model.UserState
import com.zenberix.live.videomeeting.session.Session
import com.zenberix.live.videomeeting.session.SessionImpl
import com.zenberix.live.videomeeting.utils.LPJsonUtil
import com.zenberix.live.videomeeting.utils.SharedPreferencesUtil

class WzzbVideoMeetingSDK {
    companion object {
        /**
         * Global mutable settings shared by all callers; nothing in this class changes them.
         */
        var env: Env = Env.Test
        var isInSession:Boolean = false
        /**
         * Only forwards its arguments to SessionImpl; no connection or validation happens here.
         */
        @JvmStatic
        fun createSessionWithSpeaker(
            context: Application,
            partnerId: String,
            type: Int,//Session.SessionType
            speaker: SessionUserModel,
            userList: MutableList<SessionUserModel>,
            extension: Map<String, Any>,
            jobNumber: String,
        ): Session {
            return SessionImpl(
                context,
                partnerId,
                type,
                speaker,
                userList,
                extension,
                jobNumber,
            )
        }

        /**
         * Uses the SessionImpl constructor taking a sessionId and inviteUserNumber in place of a
         * speaker, user list and extension.
         */
        @JvmStatic
        fun joinSession(
            context: Application,
            partnerId: String,
            type: Int,
            sessionId: String,
            mySelf: SessionUserModel,
            inviteUserNumber: String,
        ): Session {
            return SessionImpl(
                context,
                partnerId,
                type,
                sessionId,
                mySelf,
                inviteUserNumber,
            )
        }

        @JvmStatic
        fun restoreSession(
            context: Application,
            sessionId: String,
            mySelf: SessionUserModel,
            callback: OnRestoreSessionCallback?
        ) {
            ZenbeRixLog.start()
            ZenbeRixLog.d("WzzbVideoMeetingSDK", "---------------> restoreSession$sessionId")
            ZenbeRixLog.d("WzzbVideoMeetingSDK", "mySelf = ${LPJsonUtil.toJson(mySelf)}")
            var localSessionId = sessionId
            // An empty id means use the one saved in shared preferences under MeetingSessionId, if
            // any.
            if(localSessionId == ""){
                var sP = SharedPreferencesUtil.getInstance()
                localSessionId = sP.getString(
                    context,
                    "MeetingSessionId", ""
                )
            }
            // Still empty: fail at once, without contacting the server.
            if(localSessionId == ""){
                callback?.onRestoreSessionFailed(localSessionId, "本地无sessionId")
                return
            }
            // A new server is made for each call and released once the user list has been handled.
            val server = SessionServer()
            // The lambda yields the ConnectStatusCallback that connect reports through; a
            // connection error goes straight to onRestoreSessionFailed.
            server.connect {
                object : ConnectStatusCallback {
                    override fun error(code: Int, errorMsg: String) {
                        callback?.onRestoreSessionFailed(localSessionId, errorMsg)
                    }

                    override fun success() {
                        server.queryUserList(localSessionId) { list ->
                            var mySelfUserModel = mySelf
                            var onLinePeople = 0
                            var waitPeople = 0
                            var mySelfIdInfo = false
                            // Online users count as online, Waiting speakers as online, and other
                            // Waiting users as waiting; users in any other state count toward
                            // neither.
                            for (userModel in list) {
                                ZenbeRixLog.d("WzzbVideoMeetingSDK", "userModel = ${LPJsonUtil.toJson(userModel)}")
                                if (userModel.status == UserState.Online.type) {
                                    onLinePeople++
                                }
                                // a waiting speaker counts as online
                                if (userModel.status == UserState.Waiting.type) {
                                    if (userModel.userRole == UserRole.Speaker.type) {
                                        onLinePeople++
                                    } else {
                                        waitPeople++
                                    }
                                }
                                // A number match swaps in the server's record for this user, so
                                // the server's status, not the caller's, drives the check below.
                                if(userModel.number == mySelf.number){
                                    mySelfUserModel = userModel
                                    mySelfIdInfo = true
                                }
                            }
                            // Needs this user in the list as Online or Waiting, at least one
                            // online user, and at least two users online or waiting. Example: an
                            // online speaker plus this user waiting gives online 1, waiting 1,
                            // which succeeds; this user online alone gives a total of 1, which
                            // fails.
                            if (mySelfIdInfo && onLinePeople >= 1 && (onLinePeople + waitPeople) >= 2  &&
                                (mySelfUserModel.status == UserState.Online.type || mySelfUserModel.status == UserState.Waiting.type)) {
                                ZenbeRixLog.d("WzzbVideoMeetingSDK", "mySelfUserModel = ${LPJsonUtil.toJson(mySelfUserModel)}")
                                // The reported session type is fixed to AudioSession.
                                callback?.onRestoreSessionSuccess(localSessionId, mySelfUserModel,Session.SessionType.AudioSession.type )
                            } else {
                                callback?.onRestoreSessionFailed(localSessionId, "本地会话无效")
                            }
                            // Runs after either callback, on both outcomes of the check.
                            server.release(localSessionId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Deployment environments selectable through env.
     */
    enum class Env {
        Test,
        Beta,
        Product,
    }
}
