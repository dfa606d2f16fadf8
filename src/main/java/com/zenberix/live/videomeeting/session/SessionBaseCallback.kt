/*
 * Abstract base for Session implementations. It fulfils every listener setter in the interface by
 * storing the listener in an internal field, so subclasses in the same module can invoke it later.
 * It also exposes public nullable lambda hooks for load results, the local user's AV state,
 * speaker and audio/video control, user list changes, ending, reconnection and answering. Each
 * setter or hook holds a single listener, so a later assignment replaces the earlier one, and
 * every field starts null. Callers therefore invoke them with safe calls. Some hooks return values
 * instead of only notifying: onPermissionCallback and onUsersChangeCallback supply listener
 * objects on demand, and sessionJoinTime supplies a timestamp.
 */
package com.zenberix.live.videomeeting.session

import com.zenberix.live.infs.net.lightning.model.DataAction
import com.zenberix.live.videomeeting.callback.OnAddUserToSessionCallback
import com.zenberix.live.videomeeting.callback.OnAddUserToSessionResultCallback
import com.zenberix.live.videomeeting.callback.OnCreateSessionCallback
import com.zenberix.live.videomeeting.callback.OnJoinSessionCallback
import com.zenberix.live.videomeeting.callback.OnReInviteUserCallback
import com.zenberix.live.videomeeting.callback.OnSessionStateChangeCallback
import com.zenberix.live.videomeeting.callback.OnSpeakerUpdateCallback
import com.zenberix.live.videomeeting.callback.OnUsersChangeCallback
import com.zenberix.live.videomeeting.callback.protectedcallback.OnPermissionCallback
import com.zenberix.live.videomeeting.model.SessionUserModel

abstract class SessionBaseCallback : Session {

    /**
     * Internal, so only code in the same module, mainly subclasses, reads these stored listeners.
     */
    internal var onAddUserToSessionCallback: OnAddUserToSessionCallback? = null

    internal var onAddUserToSessionResultCallback: OnAddUserToSessionResultCallback? = null

    internal var onSessionStateChangeCallback: OnSessionStateChangeCallback? = null

    internal var onCreateSessionCallback: OnCreateSessionCallback? = null

    internal var onJoinSessionCallback: OnJoinSessionCallback? = null

    internal var onReInviteUserCallback: OnReInviteUserCallback? = null

    internal var onSpeakerUpdateCallback: OnSpeakerUpdateCallback? = null

    /**
     * loadSuccess hands back the loaded session; loadFailed receives a message string.
     */
    var loadSuccess: ((Session) -> Unit)? = null

    var loadFailed: ((String) -> Unit)? = null

    /**
     * 设置当前用户AV状态未修改
     */
    var myStateCallback: ((Int) -> Unit)? = null

    var speakerCallback: ((Boolean) -> Unit)? = null

    /**
     * 当前通话用户列表发生变化
     */
    var userListChangeCallback: ((SessionUserModel, DataAction) -> Unit)? = null

    /**
     * Receives a Boolean for the video and audio control state respectively.
     */
    var controlVideoCallback: ((Boolean)->Unit)? = null

    var controlAudioCallback: ((Boolean)->Unit)? = null
    /**
     * 开麦密码验证
     */
    var showAdministerCallback: (() -> Unit?)? = null

    /**
     * 权限更改回调（连麦者，管理员）
     */
    var onPermissionCallback: (() -> OnPermissionCallback?)? = null
    /**
     * 通话结束
     */
    var endSessionCallback: (() -> Unit?)? = null

    /**
     * 用户信息变化
     */
    var onUsersChangeCallback: (() -> OnUsersChangeCallback?)? = null

    /**
     * 若会议未结束，短线重连时，继续完成已有通话窗的创建
     */
    var restoreOnLineCallback: (() -> Unit?)? = null

    /**
     * 记录进入时间戳
     */
    var sessionJoinTime: (() -> Long?)? = null

    /**
     * 点击接听回调
     */
    var clickAnswerCallback: ((Int) -> Unit)? = null

    /**
     * Receives the whole user list at once, unlike userListChangeCallback, which reports one user
     * and an action per call.
     */
    var globalViewUserListCallback: ((List<SessionUserModel>) -> Unit)? = null

    /**
     * Passes the toast text and a Boolean flag.
     */
    var meetingToastCallback: ((String, Boolean) -> Unit)? = null

    /**
     * Replaces any listener set earlier; only one is kept per kind.
     */
    override fun setOnAddUserToSessionCallback(onAddUserToSessionCallback: OnAddUserToSessionCallback) {
        this.onAddUserToSessionCallback = onAddUserToSessionCallback
    }

    override fun setOnAddUserToSessionResultCallback(onAddUserToSessionResultCallback: OnAddUserToSessionResultCallback) {
        this.onAddUserToSessionResultCallback = onAddUserToSessionResultCallback
    }

    override fun setOnCreateSessionCallback(onCreateSessionCallback: OnCreateSessionCallback) {
        this.onCreateSessionCallback = onCreateSessionCallback
    }

    override fun setOnJoinSessionCallback(onJoinSessionCallback: OnJoinSessionCallback) {
        this.onJoinSessionCallback = onJoinSessionCallback
    }

    override fun setOnReInviteUserCallback(onReInviteUserCallback: OnReInviteUserCallback) {
        this.onReInviteUserCallback = onReInviteUserCallback
    }

    override fun setOnSessionStateChangeCallback(onSessionStateChangeCallback: OnSessionStateChangeCallback) {
        this.onSessionStateChangeCallback = onSessionStateChangeCallback
    }

    /**
     * The interface calls this setOnSpeakUpdateCallback, but the listener is stored in
     * onSpeakerUpdateCallback.
     */
    override fun setOnSpeakUpdateCallback(onSpeakUpdateCallback: OnSpeakerUpdateCallback){
        this.onSpeakerUpdateCallback = onSpeakUpdateCallback
    }
}
