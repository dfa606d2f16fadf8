/*
 * Handles the outcome of connecting to the session server on behalf of a MessageManagerImpl, which
 * it reaches through the factory. The first success runs one-time setup: listeners, a user sync,
 * stored session id, a start bell and a vibration for participants. Later successes count as
 * reconnects and re-run the will registration after a 500 ms delay. Errors are reported through
 * loadFailed and then through the create or join failure callback, depending on the user's role.
 */
package com.zenberix.live.videomeeting.messagemanager

import android.os.Handler
import com.zenberix.live.infs.log.ZenbeRixLog
import com.zenberix.live.videomeeting.callback.protectedcallback.ConnectStatusCallback
import com.zenberix.live.videomeeting.model.UserRole
import com.zenberix.live.videomeeting.utils.PlayMediaUtil
import com.zenberix.live.videomeeting.utils.SharedPreferencesUtil

class ConnectSessionServerCallback internal constructor(wrapper: ConnectSessionServerFactory) : ConnectStatusCallback {
    private val wrapper: ConnectSessionServerFactory
    override fun success() {
        // The flag is cleared at the end of this branch, so every later success takes the
        // reconnect branch.
        if (wrapper.manager.isFirstConnectLT) {
            wrapper.manager.initPhoneListener()
            wrapper.manager.initNetworkListener()
            ZenbeRixLog.i(wrapper.manager.TAG, "Connect Session Server Success")
            // loadSuccess receives the session callback itself as its argument.
            wrapper.manager.sessionCallback?.loadSuccess?.invoke(wrapper.manager.sessionCallback!!)
            wrapper.manager.synchronizationUserList()
            // Calls offLineMakeWill for the session and the local user; speakers also call
            // speakerMakeWill.
            wrapper.manager.sessionServer?.offLineMakeWill(wrapper.manager.sessionId, wrapper.manager.mySelf)
            if (wrapper.manager.mySelf.userRole == UserRole.Speaker.type) {
                wrapper.manager.sessionServer?.speakerMakeWill(wrapper.manager.sessionId)
            }
            // Persists the session id under the key "MeetingSessionId".
            SharedPreferencesUtil.getInstance().putData(wrapper.manager.application, "MeetingSessionId", wrapper.manager.sessionId)
            PlayMediaUtil.play(wrapper.manager.application, "meeting_call_start_bell.mp3", true)
            if (wrapper.manager.userRole == UserRole.Participant.type) {
                PlayMediaUtil.shake(wrapper.manager.application)
            }
            wrapper.manager.isFirstConnectLT = false
        } else {
            ZenbeRixLog.i(wrapper.manager.TAG, "reConnect Session Server Success")
            // The runnable is built once and reused; it reads the manager's fields when it runs,
            // so it always uses the current session id and user.
            if (wrapper.manager.runnable == null) {
                wrapper.manager.runnable = Runnable {
                    wrapper.manager.sessionServer?.offLineMakeWill(wrapper.manager.sessionId, wrapper.manager.mySelf)
                    if (wrapper.manager.mySelf.userRole == UserRole.Speaker.type) {
                        wrapper.manager.sessionServer?.speakerMakeWill(wrapper.manager.sessionId)
                    }
                }
            }
            if (wrapper.manager.handler == null) {
                // The no-argument Handler binds to the Looper of the current thread, so this must
                // run on a thread that has one.
                wrapper.manager.handler = Handler()
            }
            // Each reconnect posts another run, so two reconnects within 500 ms register the wills
            // twice.
            wrapper.manager.handler!!.postDelayed(wrapper.manager.runnable, 500)
        }
    }

    /**
     * The code parameter is ignored; speakers get onCreateSessionFailed, and all other roles get
     * onJoinSessionFailed.
     */
    override fun error(code: Int, errorMsg: String) {
        ZenbeRixLog.i(wrapper.manager.TAG, "Connect Session Server Error")
        wrapper.manager.sessionCallback?.loadFailed?.invoke(errorMsg)
        if (wrapper.manager.userRole == UserRole.Speaker.type) {
            wrapper.manager.sessionCallback?.onCreateSessionCallback?.onCreateSessionFailed(errorMsg)
        } else {
            wrapper.manager.sessionCallback?.onJoinSessionCallback?.onJoinSessionFailed(errorMsg)
        }
    }

    init {
        this.wrapper = wrapper
    }
}
