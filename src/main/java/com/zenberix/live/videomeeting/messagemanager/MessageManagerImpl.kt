/*
 * Runs one call session on the client. load asks a host for a media server address, builds the AV
 * engine on it, joins the room and then connects the session server, passing this instance to
 * ConnectSessionServerFactory. synchronizationUserList publishes the user list (speaker) or reads
 * it (participant), and then starts watchers that keep userList and mySelf in step with the
 * server. notifyHangUpStatus and notifySpeakerStatus decide from each change when the call starts
 * or ends; sessionEnd reports the end and calls release, which tears everything down once. builder
 * must run before load, and activityIsDestroy lets a recreated screen get back the running session
 * instead of starting a new one.
 */
package com.zenberix.live.videomeeting.messagemanager

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.valravia.android.zenberix_network.OkCore
import com.valravia.android.zenberix_network.callback.OkResSubscribe
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.live.infs.av.AVConfig
import com.zenberix.live.infs.av.AVEngine
import com.zenberix.live.infs.av.Device
import com.zenberix.live.infs.av.EngineLoader
import com.zenberix.live.infs.av.Player
import com.zenberix.live.infs.av.Recorder
import com.zenberix.live.infs.av.xstream.XStreamEngine
import com.zenberix.live.infs.log.ZenbeRixLog
import com.zenberix.live.infs.net.lightning.model.DataAction
import com.zenberix.live.videomeeting.Constants
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK
import com.zenberix.live.videomeeting.broadcastreceiver.MeetingBroadcastReceiver
import com.zenberix.live.videomeeting.callback.Reason
import com.zenberix.live.videomeeting.hubble.HubbleManager
import com.zenberix.live.videomeeting.lighting.SessionServer
import com.zenberix.live.videomeeting.model.EnterInfoModel
import com.zenberix.live.videomeeting.model.SessionUserModel
import com.zenberix.live.videomeeting.model.SpeakerModel
import com.zenberix.live.videomeeting.model.UserRole
import com.zenberix.live.videomeeting.model.UserState
import com.zenberix.live.videomeeting.session.Session
import com.zenberix.live.videomeeting.session.SessionBaseCallback
import com.zenberix.live.videomeeting.utils.LPJsonUtil
import com.valravia.android.zenberix_basesdk.util.LPRxUtils
import com.zenberix.live.videomeeting.utils.MyPhoneListener
import com.zenberix.live.videomeeting.utils.PlayMediaUtil
import com.zenberix.live.videomeeting.utils.SharedPreferencesUtil
import com.zenberix.log.ZenbeRixFileLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Holds the whole state of one session. It extends Binder so the object itself can be handed out
 * as a binder. killCallback is invoked from release, once all local resources have been freed.
 */
internal class MessageManagerImpl(val application: Application, private val killCallback: (() -> Unit)?) : Binder(), MessageManager {

    /**
     * Set by load and cleared by release, so every callback use is null-safe and becomes a no-op
     * after teardown.
     */
    internal var sessionCallback: SessionBaseCallback? = null
    private var avEngine: AVEngine? = null
    internal val TAG: String = MessageManagerImpl::class.java.simpleName
    private lateinit var partnerId: String
    /**
     * Set back to true on each connectSessionServer call, before the connection starts.
     */
    var isFirstConnectLT = true
    private var extension: Map<String, Any>? = null
    private var broadcastReceiver: MeetingBroadcastReceiver? = null
    private var myPhoneListener: MyPhoneListener? = null
    private var myPhoneStateListener: MyPhoneListener.PhoneStateListener? = null
    /**
     * Runs the 60-second hang-up timer started when a phone call begins while online. The hang-up
     * branch of the phone listener and release both cancel it.
     */
    var systemSessionTimer: Disposable? = null
    /**
     * Together with inPhoneAudioOn, records which local media systemSessionDispose detached for a
     * phone call, so the hang-up branch can reattach exactly those and then reset both flags.
     */
    private var inPhoneVideoOn = false
    private var inPhoneAudioOn = false
    private var telephonyManager: TelephonyManager? = null
    private var networkSubscription: Disposable? = null
    /**
     * Both runnable and handler are lateinit. release and sessionEnd remove the callback only
     * after checking that handler is initialized, which avoids an
     * UninitializedPropertyAccessException.
     */
    internal lateinit var runnable: Runnable
    internal lateinit var handler: Handler
    private var speakerModel: SpeakerModel? = null
    /**
     * Local mirror of the server user list. Entries are matched by number, and builder, the
     * watchers and setMySelfModel all replace it or edit it in place.
     */
    private var userList: MutableList<SessionUserModel> = mutableListOf()
    private var sessionTimer: Disposable? = null
    private var inviteUserNumber: String? = null
    internal var sessionServer: SessionServer? = null



    internal lateinit var sessionId: String
    private var jobNumber: String? = null
    /**
     * Defaults to an audio session until builder copies the real type.
     */
    private var sessionType = Session.SessionType.AudioSession.type
    internal var userRole: Int = UserRole.Participant.type
    internal lateinit var mySelf: SessionUserModel
    /**
     * Guards release so it runs only once per session. builder clears it again for the next
     * session.
     */
    private var isDestroy = false

    private var hubbleManager: HubbleManager? = null

    /**
     * True while the screen is gone but the session is still running. builder and load check it to
     * hand back or replay state, and watchUserChange checks it to drive audio directly instead of
     * notifying the UI.
     */
    private var activityIsDestroy = false


    /**
     * The host is chosen by the ordinal of WzzbVideoMeetingSDK.env, so the order of
     * Constants.Hosts must match that enum.
     */
    private fun appendUrl() = "${Constants.Hosts[WzzbVideoMeetingSDK.env.ordinal]}getXstreamIp?hub_room_id=${sessionId}&type=2&partner_id=${partnerId}&is_conference=0"

    /**
     * sessionServer must already exist, which load guarantees by creating it before the request
     * whose success leads here; the !! throws otherwise.
     */
    private fun connectSessionServer() {
        isFirstConnectLT = true
        ZenbeRixLog.i(TAG, "Start Connect Session Server")
        sessionServer!!.connect(ConnectSessionServerFactory(this))
    }

    /**
     * Capture and encode are fixed at 640x480, with a bitrate of 800 * 1024 = 819200. The
     * loudspeaker is on for every video session. In an audio session it is on only for a waiting
     * participant: a participant still ringing gets true, while a waiting speaker or an online
     * participant gets false. The engine joins the room as mySelf.number in sessionId, so builder
     * must have set both.
     */
    private fun initAVEngine(server: String) {
        val config = AVConfig.Builder().apply {
            this.serverAddress = server
            this.videoCaptureWidth = 640
            this.videoCaptureHeight = 480
            this.videoWidth = 640
            this.videoHeight = 480
            this.bitrate = 800 * 1024
            this.clientRole = AVConfig.ClientRole.CLIENT_ROLE_ATTENDEE.ordinal
            this.enableSpeaker = if (sessionType == Session.SessionType.VideoSession.type) true else ((mySelf.status == UserState.Waiting.type) && (userRole == UserRole.Participant.type))
            this.autoRequest = false
        }.build()
        avEngine = EngineLoader.loadEngine(XStreamEngine::class.qualifiedName!!, application, config)
        avEngine?.joinRoom(mySelf.number, sessionId)
    }

    /**
     * Needs the engine's device, so it only works after initAVEngine. Without a device it just
     * logs. The receiver forwards its events to speakerCallback, and release unregisters it.
     */
    private fun initBroadcastReceiver() {
        getDevice()?.let { device ->
            broadcastReceiver = MeetingBroadcastReceiver(application, device) {
                sessionCallback?.speakerCallback?.invoke(it)
            }
        } ?: ZenbeRixLog.e(TAG, "initBroadcastReceiver device==null")
    }

    /**
     * Connectivity changes are observed on the io scheduler and delivered on the main thread to
     * NetworkListenerObserver, which gets this instance. release disposes the subscription.
     */
    fun initNetworkListener() {
        networkSubscription = ReactiveNetwork.observeNetworkConnectivity(application).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(NetworkListenerObserver(this))
    }

    fun initPhoneListener() {
        // The null check registers the phone listener only once per instance, even if this method
        // is called again.
        if (myPhoneListener == null) {
            myPhoneStateListener = object : MyPhoneListener.PhoneStateListener {
                override fun onPhoneStateChanged(phonestate: MyPhoneListener.PHONESTATE) {
                    when (phonestate) {
                        MyPhoneListener.PHONESTATE.PHONE_STATE_HANGUP -> {
                            // 电话空闲
                            ZenbeRixLog.i(TAG, "电话空闲中")
                            // Without an engine there is nothing to unmute or reattach, so the
                            // hang-up is ignored. The 60-second timer is then left running.
                            if (avEngine == null) {
                                ZenbeRixLog.e(TAG, "PHONE_STATE_HANGUP avEngine == null")
                                return
                            }
                            getPlayer().unMute()
                            // Reattaches only the media that systemSessionDispose detached.
                            // Writing the flags back through setMySelfModel also publishes them,
                            // because the status is online at that point.
                            if (inPhoneVideoOn || inPhoneAudioOn) {
                                if (inPhoneVideoOn) {
                                    getRecorder()!!.attachCamera()
                                }
                                if (inPhoneAudioOn) {
                                    getRecorder()!!.attachMic()
                                }
                                mySelf.videoOn = inPhoneVideoOn
                                mySelf.audioOn = inPhoneAudioOn
                                setMySelfModel(mySelf)
                                inPhoneVideoOn = false
                                inPhoneAudioOn = false
                            }
                            // The call ended within the 60 seconds, so the pending forced hang-up
                            // is cancelled.
                            LPRxUtils.unSubscribe(systemSessionTimer)
                        }
                        MyPhoneListener.PHONESTATE.PHONE_STATE_CONNECT, MyPhoneListener.PHONESTATE.PHONE_STATE_RING -> {
                            // 电话振铃中，通话中
                            ZenbeRixLog.i(TAG, "电话振铃中，通话中")
                            // This runs before the engine check, so a session that is still
                            // ringing is declined as busy even when no engine was built.
                            systemSessionDispose()

                            if (avEngine == null) {
                                ZenbeRixLog.e(TAG, "PHONE_STATE_CONNECT||PHONE_STATE_RING avEngine == null")
                                return
                            }
                            getPlayer().mute()
                        }
                        else -> {
                        }
                    }
                }
            }
            myPhoneListener = MyPhoneListener(myPhoneStateListener!!)
            telephonyManager = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Undone in release with LISTEN_NONE.
            telephonyManager?.listen(myPhoneListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    /**
     * Counts active members, where waiting speakers count as online. The session ends when nobody
     * is online or fewer than two members are active. Example: a waiting speaker plus a waiting
     * participant gives online 1 and waiting 1, so the call continues. After the participant is
     * removed it gives online 1 and waiting 0, a total of 1, so the call ends. Participants who
     * are only waiting give online 0, so the call ends.
     */
    private fun notifyHangUpStatus(userModel: SessionUserModel) {
        var onlineNumber = 0
        var waitingNumber = 0
        userList.forEach {
            if (it.status == UserState.Online.type) {
                onlineNumber++
            }
            if (it.status == UserState.Waiting.type) {
                if (it.userRole == UserRole.Speaker.type) {
                    onlineNumber++
                } else {
                    waitingNumber++
                }
            }
        }
        ZenbeRixLog.i(TAG, "onlineNumber = $onlineNumber" + "waitingNumber = $waitingNumber")
        if (onlineNumber < 1 || waitingNumber + onlineNumber < 2) {
            //收到其他人的挂断通知
            if (userModel.number != mySelf.number) {
                if (mySelf.status == UserState.Waiting.type) {
                    if (userRole == UserRole.Speaker.type) {
                        if (userModel.status == UserState.Busy.type) {
                            sessionCallback?.meetingToastCallback?.invoke("对方通话中，请稍后重试", isWhisperSession())
                            sessionEnd(0, Reason.CallEndTypeResponderBusy, true)
                        } else if (userModel.status == UserState.TimeOut.type) {
                            sessionEnd(0, Reason.CallEndTypeResponderTimeout, true)
                        } else {
                            sessionCallback?.meetingToastCallback?.invoke("对方拒绝了你的通话请求", isWhisperSession())
                            sessionEnd(0, Reason.CallEndTypeResponderRefuse, true)
                        }
                    } else {
                        if (userModel.status == UserState.TimeOut.type) {
                            sessionEnd(0, Reason.CallEndTypeSponsorTimeout, true)
                        } else {
                            sessionCallback?.meetingToastCallback?.invoke("对方已挂断，通话结束", isWhisperSession())
                            sessionEnd(0, Reason.CallEndTypeSponsorCancel, true)
                        }
                    }
                } else {
                    if (mySelf.status == UserState.TimeOut.type) {
                        sessionEnd(0, Reason.CallEndTypeSponsorTimeout, true)
                    } else {
                        var joinTime = sessionCallback?.sessionJoinTime?.invoke() ?: 0
                        sessionCallback?.meetingToastCallback?.invoke("对方已挂断，通话结束", isWhisperSession())
                        sessionEnd(joinTime, Reason.CallEndTypePassiveHanup, true)
                    }
                }
                // Runs after sessionEnd has released everything, and removes my own record from
                // the server.
                removeMySelfModel()
            } else {
                //自身收到挂断通知
                if (mySelf.status == UserState.TimeOut.type) {
                    sessionCallback?.meetingToastCallback?.invoke("对方未接听，请稍后重试", isWhisperSession())
                    sessionEnd(0, Reason.CallEndTypeSponsorTimeout)
                } else {
                    var joinTime = sessionCallback?.sessionJoinTime?.invoke() ?: 0
                    sessionCallback?.meetingToastCallback?.invoke("对方已挂断，通话结束", isWhisperSession())
                    sessionEnd(joinTime, Reason.CallEndTypeActiveHanup)
                }
            }
        }
    }

    /**
     * The speaker answers automatically as soon as any participant is online. The status check
     * makes this fire only once, because the first run sets mySelf to online. The answer type
     * follows mySelf.videoOn.
     */
    private fun notifySpeakerStatus() {
        if (userRole == UserRole.Speaker.type) {
            var isExistStudentAccept = false
            userList.forEach {
                if (it.userRole == UserRole.Participant.type && it.status == UserState.Online.type) {
                    isExistStudentAccept = true
                    return@forEach
                }
            }
            if (isExistStudentAccept && mySelf.status != UserState.Online.type) {
                mySelf.status = UserState.Online.type
                sessionCallback?.clickAnswerCallback?.invoke(if (mySelf.videoOn) Session.SessionType.VideoSession.type else Session.SessionType.AudioSession.type)
                ZenbeRixLog.i(TAG, "notifySpeakerStatus passive answer")
                sessionStart()
                sessionCallback?.meetingToastCallback?.invoke("已接通", true)
            }
        }
    }

    /**
     * Replays the kept state to a new callback after the screen was recreated: load success, the
     * user list, and then either the online restore or the current own status.
     */
    private fun restore() {
        sessionCallback?.apply {
            loadSuccess?.invoke(this)
            globalViewUserListCallback?.invoke(userList)

            if (mySelf.status == UserState.Online.type) {
                restoreOnLineCallback?.invoke()
            } else {
                myStateCallback?.invoke(mySelf.status)
            }
        }
    }

    fun synchronizationUserList() {
        // Speaker path. The own entry is rewritten with the speaker role, audio on, and video on
        // only in a video session. Then the extension, the list and the speaker id are written,
        // and only user changes are watched.
        if (userRole == UserRole.Speaker.type) {
            userList.forEachIndexed { index, _ ->
                if (userList[index].number == mySelf.number) {
                    mySelf.userRole = UserRole.Speaker.type
                    mySelf.audioOn = true
                    mySelf.videoOn = Session.SessionType.VideoSession.type == sessionType
                    userList[index] = mySelf
                }
            }
            sessionServer?.setExtension(sessionId, extension)
            // Creation success and the join report are sent only after the server accepts the
            // batch write.
            sessionServer?.batchWatchUserList(sessionId, userList) {
                ZenbeRixLog.i(TAG, "synchronizationUserList batchWatchUserList success")
                sessionCallback?.onCreateSessionCallback?.onCreateSessionSuccess(sessionId)
                hubbleManager?.userInOutReport(sessionServer?.cid ?: "", "1", "in", 0)
            }
            sessionServer?.setSpeaker(sessionId, mySelf.number)
            sessionCallback?.apply {
                myStateCallback?.invoke(UserState.Waiting.type)
                globalViewUserListCallback?.invoke(userList)
            }
            watchUserChange()
        } else {
            //主讲人重新进入房间
            if (mySelf.userRole == UserRole.Speaker.type) {
                ZenbeRixLog.i(TAG, "synchronizationUserList 主讲人异常中断")
                userRole = UserRole.Speaker.type
                sessionServer?.speakerMakeWill(sessionId)
            }
            // Participant path. The server list replaces the local one.
            sessionServer?.queryUserList(sessionId) {
                ZenbeRixLog.i(TAG, "synchronizationUserList queryUserList" + it.size)
                hubbleManager?.userInOutReport(sessionServer?.cid ?: "", "0", "in", 0)
                userList = it.toMutableList()
                var isHaveSpeaker = false
                userList.forEach { user ->
                    if (user.userRole == UserRole.Speaker.type) {
                        isHaveSpeaker = true
                        return@forEach
                    }
                }
                // If no one in the list has the speaker role, the call is over. The return skips
                // every watcher and the join success callback.
                if (!isHaveSpeaker) {
                    ZenbeRixLog.i(TAG, "synchronizationUserList CallEndTypeSponsorCancel")
                    removeMySelfModel()
                    sessionCallback?.meetingToastCallback?.invoke("对方已挂断，通话结束", isWhisperSession())
                    sessionEnd(0, Reason.CallEndTypeSponsorCancel)
                    return@queryUserList
                } else {
                    sessionCallback?.globalViewUserListCallback?.invoke(userList)
                }
                watchUserChange()
                watchSpeakerChange()
                watchRemoteControlList()
                sessionCallback?.onJoinSessionCallback?.onJoinSessionSuccess(sessionId)
                userList.indices.forEach { i ->
                    if (userList[i].number == mySelf.number) {
                        if (userList[i].status != UserState.Online.type && userList[i].status != UserState.Offline.type) {
                            ZenbeRixLog.i(TAG, "synchronizationUserList start session")
                            mySelf.audioOn = true
                            mySelf.videoOn = Session.SessionType.VideoSession.type == sessionType
                            userList[i] = mySelf
                            sessionCallback?.myStateCallback?.invoke(UserState.Waiting.type)
                        } else {
                            ZenbeRixLog.i(TAG, "synchronizationUserList restore session")
                            sessionCallback?.restoreOnLineCallback?.invoke()
                            PlayMediaUtil.stop()
                            PlayMediaUtil.stopShake(application)
                        }
                    }
                }
            }
            sessionServer?.watchExtension(sessionId) {
                ZenbeRixLog.i(TAG, "synchronizationUserList start session")
                extension = it
            }
        }

        // Only audio sessions publish the microphone here, and only when RECORD_AUDIO is granted.
        if (sessionType == Session.SessionType.AudioSession.type && ContextCompat.checkSelfPermission(application, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            avEngine?.recorder?.attachMic()
            avEngine?.recorder?.publish()
        }

        initBroadcastReceiver()
    }

    private fun systemSessionDispose() {
        if (mySelf.status == UserState.Waiting.type) {
            ZenbeRixLog.i(TAG, "answer system call and self status waiting")
            updateBusyStatus(sessionId, mySelf.number)
            sessionEnd(0, Reason.CallEndTypeResponderBusy)
        } else if (mySelf.status == UserState.Online.type) {
            // Disposing the earlier timer keeps repeated ring or connect events from stacking
            // several hang-up timers.
            systemSessionTimer?.dispose()
            systemSessionTimer = Observable.timer(60, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                ZenbeRixLog.i(TAG, "answer system call > 60S && self status online")
                removeMySelfModel()
                var joinTime = sessionCallback?.sessionJoinTime?.invoke() ?: 0
                sessionEnd(joinTime, Reason.CallEndTypeActiveHanup)
            }
            // The timer is already running, so it still applies when no media was on.
            if (!mySelf.videoOn && !mySelf.audioOn) {
                return
            }
            if (mySelf.videoOn) {
                inPhoneVideoOn = true
                getRecorder()!!.detachCamera()
            }
            if (mySelf.audioOn) {
                inPhoneAudioOn = true
                getRecorder()!!.detachMic()
            }
            // The status is online here, so setMySelfModel also pushes the muted state to the
            // server.
            mySelf.videoOn = false
            mySelf.audioOn = false
            setMySelfModel(mySelf)
        }
    }

    /**
     * Applies remote audio and video control only to a participant, and only to entries whose
     * number is mine. A speaker ignores every entry.
     */
    private fun watchRemoteControlList() {
        sessionServer?.watchRemoteControl(sessionId) {
            ZenbeRixLog.i(TAG, "watchRemoteControlList" + LPJsonUtil.toJson(it))
            if (mySelf.userRole == UserRole.Speaker.type) {
                return@watchRemoteControl
            }
            if (it.number == mySelf.number) {
                sessionCallback?.controlVideoCallback?.invoke(it.videoOn)
                sessionCallback?.controlAudioCallback?.invoke(it.audioOn)
            }
        }
    }

    private fun watchSpeakerChange() {
        sessionServer?.watchSpeakerChange(sessionId) {
            // Equal consecutive speaker models are dropped, so each change is handled once.
            if (it == speakerModel) {
                return@watchSpeakerChange
            }
            speakerModel = it
            ZenbeRixLog.d(TAG, "watchSpeakerChange speakerId = ${it.speakerId}" + "self.number = ${mySelf.number}")
            when {
                it.speakerId == mySelf.number -> {
                    sessionServer?.speakerMakeWill(sessionId)
                    sessionCallback?.onSpeakerUpdateCallback?.onUpdateSpeaker(sessionId, mySelf)
                    userRole = UserRole.Speaker.type
                }
                it.speakerId == "0" && mySelf.status == UserState.Online.type -> sessionServer?.batchWriteSpeaker(sessionId, mySelf)
            }
        }
    }

    private fun watchUserChange() {
        sessionServer?.watchUserChange(sessionId, userList) { userModel, dataAction ->
            ZenbeRixLog.i(TAG, "userModel = ${LPJsonUtil.toJson(userModel)} dataAction = $dataAction")

            var isOtherChange = (userModel != mySelf)

            // 自己被移除
            if (userModel == mySelf && dataAction == DataAction.REMOVE && userList.firstOrNull { it.number == userModel.number } != null) {
                sessionCallback?.meetingToastCallback?.invoke("您已经被移出通话", true)
                sessionEnd(sessionCallback?.sessionJoinTime?.invoke() ?: 0, Reason.CallEndTypeSelfRemoved)
                return@watchUserChange
            } else if (userModel != mySelf) {
                isOtherChange = true
            }
            if (isOtherChange) {
                /*非自身数据变化*/
                if (dataAction == DataAction.ADD) {
                    if (userList.firstOrNull { it.number == userModel.number } != null) {
                        return@watchUserChange
                    }
                    userList.add(userModel)
                } else if (dataAction == DataAction.MODIFY) {
                    for (index in userList.indices) {
                        if (userList[index].number == userModel.number) {
                            userList[index] = userModel
                            if (userModel.number == mySelf.number) {
                                mySelf = userModel
                            }
                            break
                        }
                    }
                } else if (dataAction == DataAction.REMOVE) {
                    for (index in userList.indices) {
                        if (userList[index].number == userModel.number) {
                            userList.removeAt(index)
                            break
                        }
                    }
                }
                // The hang-up check runs before the speaker check, so a change that ends the call
                // is handled before any automatic answer.
                notifyHangUpStatus(userModel)
                notifySpeakerStatus()

                // While the screen is alive, the UI is told about the change and handles media
                // itself.
                if (!activityIsDestroy) {
                    sessionCallback?.userListChangeCallback?.invoke(userModel, dataAction)
                    sessionCallback?.onUsersChangeCallback?.invoke()?.userStatusChange()
                    return@watchUserChange
                }
                userList.forEach {
                    if (it.number == mySelf.number) {
                        if (it.audioOn && mySelf.status == UserState.Online.type && ContextCompat.checkSelfPermission(application, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            avEngine?.recorder?.attachMic()
                            avEngine?.recorder?.publish()
                        }
                    } else {
                        if (it.audioOn && mySelf.status == UserState.Online.type) {
                            avEngine?.player?.playAudio(it.number)
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the screen as gone only while a session is running, so the next builder and load
     * restore this session instead of starting over.
     */
    override fun activityRelease() {
        ZenbeRixLog.d(TAG, "activityRelease" + WzzbVideoMeetingSDK.isInSession.toString())
        if (WzzbVideoMeetingSDK.isInSession) {
            activityIsDestroy = true
        }
    }

    override fun getUserList() = userList

    override fun getInviteUserNumber(): String? = inviteUserNumber

    override fun getSessionId(): String {
        return sessionId
    }

    override fun getMySelf(): SessionUserModel {
        return mySelf
    }

    override fun getAVEngine(): AVEngine? {
        return avEngine
    }

    override fun getSessionServer(): SessionServer? {
        return sessionServer
    }

    override fun getSessionType(): Int {
        return sessionType
    }

    override fun getUserRole(): Int {
        return userRole
    }

    override fun getSessionExtension(): Map<String, Any>? {
        return extension
    }

    /**
     * Success is reported right after setUserList is called, without waiting for a server result.
     */
    override fun addUsersToSession(users: List<SessionUserModel>) {
        ZenbeRixLog.i(TAG, "add users to session" + LPJsonUtil.toJson(users))
        sessionServer?.setUserList(sessionId, users)
        sessionCallback?.apply {
            onAddUserToSessionResultCallback?.onAddUsersSuccess(sessionId, users.toMutableList())
        }
    }

    /**
     * When the screen was recreated during a call, the current session is packed into a new
     * EnterInfoModel for the caller and nothing is overwritten. Otherwise the new session's data
     * is copied in, and isDestroy is cleared so release can run again.
     */
    override fun builder(enterInfoModel: EnterInfoModel, callback: ((EnterInfoModel) -> Unit)?) {
        if (activityIsDestroy) {
            callback?.invoke(EnterInfoModel(partnerId, sessionType, mySelf, userRole, sessionId, userList, inviteUserNumber, extension, jobNumber))
            return
        }
        isDestroy = false

        partnerId = enterInfoModel.partnerId
        userList = enterInfoModel.userList.toMutableList()
        userRole = enterInfoModel.userRole
        sessionId = enterInfoModel.sessionId
        sessionType = enterInfoModel.sessionType
        jobNumber = enterInfoModel.jobNumber
        extension = enterInfoModel.extension
        sessionId = enterInfoModel.sessionId
        mySelf = enterInfoModel.mySelf
        inviteUserNumber = enterInfoModel.inviteUserNumber
    }

    override fun getDevice(): Device? {
        return avEngine?.device
    }

    /**
     * Requires a loaded engine, because the !! throws NullPointerException when avEngine or its
     * player is null.
     */
    override fun getPlayer(): Player {
        return avEngine?.player!!
    }

    override fun getRecorder(): Recorder? {
        return avEngine?.recorder
    }

    /**
     * Two or fewer entries count as a one-to-one call. Two users give true, three give false. The
     * result is passed along with each toast.
     */
    override fun isWhisperSession(): Boolean {
        return userList.size <= 2
    }

    /**
     * The callback is stored first, so the restore path also reports to the new screen.
     */
    @SuppressLint("CheckResult")
    override fun load(sessionCallback: SessionBaseCallback) {
        this@MessageManagerImpl.sessionCallback = sessionCallback
        if (activityIsDestroy) {
            activityIsDestroy = false
            restore()
            return
        }
        hubbleManager = HubbleManager(application, sessionCallback)
        sessionServer = SessionServer()
        // The response body is used directly as the media server address. The engine is built
        // before the session server connection starts. On failure, the code and message are shown
        // in a toast and passed to loadFailed.
        val realUrl = appendUrl()
        OkCore.get<String>(realUrl).converter(com.valravia.android.zenberix_network.convert.StringConvert()).execute(object : OkResSubscribe<String>() {
            override fun onFailed(code: Long, msg: String) {
                ZenbeRixLog.d(TAG, "sessionServer connect failed code $code msg $msg")
                val toast = Toast.makeText(application, "code $code msg $msg", Toast.LENGTH_LONG)
                toast.show()
                VdsAgent.showToast(toast)
                sessionCallback.loadFailed?.invoke(msg)
            }

            override fun onSuccess(data: String) {
                ZenbeRixLog.d(TAG, "sessionServer connect success")
                val ipAddress: String = data
                initAVEngine(ipAddress)
                connectSessionServer()
            }
        })
    }

    /**
     * Changes the status on the caller's own model object before writing it to the server as
     * waiting.
     */
    override fun reInviteUser(userModel: SessionUserModel) {
        ZenbeRixLog.i(TAG, "reInvite user" + LPJsonUtil.toJson(userModel))
        userModel.status = UserState.Waiting.type
        sessionServer?.setUserWaiting(sessionId, userModel)
        sessionCallback?.onReInviteUserCallback?.reInviteUser(userModel)
    }

    /**
     * The order matters: the engine is released before its listeners and timers are stopped, and
     * killCallback runs before the stored session id is cleared and the receiver is unregistered.
     * References are dropped last, so later callbacks find nulls.
     */
    fun release() {
        if (isDestroy) {
            return
        }
        isDestroy = true
        ZenbeRixFileLogger.getInstance().checkAndUpload()
        avEngine?.release()
        if (::handler.isInitialized) {
            handler.removeCallbacks(runnable)
        }
        telephonyManager?.listen(myPhoneListener, PhoneStateListener.LISTEN_NONE)
        systemSessionTimer?.dispose()
        networkSubscription?.dispose()
        killCallback?.invoke()
        SharedPreferencesUtil.getInstance().putData(application, "MeetingSessionId", "")
        broadcastReceiver?.let {
            application.unregisterReceiver(it)
        }
        sessionCallback = null
        avEngine = null
        hubbleManager = null
        ZenbeRixLog.i(TAG, "---------------> Session Quit ")
        ZenbeRixLog.stop()
    }

    /**
     * A speaker who leaves also writes "0" as the speaker id. The entry is removed from the local
     * list by equality with mySelf.
     */
    override fun removeMySelfModel() {
        ZenbeRixLog.i(TAG, "remove self model" + LPJsonUtil.toJson(mySelf))
        sessionServer?.removeUser(sessionId, mySelf)
        if (userRole == UserRole.Speaker.type) {
            sessionServer?.setSpeaker(sessionId, "0")
        }
        userList.remove(mySelf)
    }

    override fun removeUserList(sessionId: String, userList: List<SessionUserModel>) {
        sessionServer?.removeUserList(sessionId, userList)
    }

    /**
     * Clears both the screen flag and the global in-session flag before teardown. The report uses
     * a fresh value from sessionJoinTime, while the caller's joinTime goes only to onSessionEnd.
     * The end bell is played, and release runs last.
     */
    override fun sessionEnd(joinTime: Long, reason: Reason, isRequest: Boolean) {
        ZenbeRixLog.i(TAG, "session end" + "joinTime = $joinTime" + " reason = ${reason.type}")
        activityIsDestroy = false
        WzzbVideoMeetingSDK.isInSession = false
        hubbleManager?.userInOutReport(sessionServer?.cid ?: "", if (isRequest) "2" else "0", "out", sessionCallback?.sessionJoinTime?.invoke() ?: 0)
        if (::handler.isInitialized) {
            handler.removeCallbacks(runnable)
        }
        sessionServer?.release(sessionId)
        PlayMediaUtil.stop()
        PlayMediaUtil.stopShake(application)
        PlayMediaUtil.play(application, "meeting_call_end_bell.mp3")
        sessionCallback?.onSessionStateChangeCallback?.onSessionEnd(sessionId, joinTime, reason)
        release()
    }

    /**
     * Reports that the session is on and stops the ringtone and vibration.
     */
    override fun sessionStart() {
        ZenbeRixLog.i(TAG, "session start")
        hubbleManager?.userInOutReport(sessionServer?.cid ?: "", "0", "on", sessionCallback?.sessionJoinTime?.invoke() ?: 0)
        sessionCallback?.onSessionStateChangeCallback?.onSessionStart(sessionId)
        PlayMediaUtil.stop()
        PlayMediaUtil.stopShake(application)
    }

    override fun setMySelfModel(sessionUserModel: SessionUserModel) {
        ZenbeRixLog.i(TAG, "set self model" + LPJsonUtil.toJson(mySelf))
        // A waiting status is kept local and never written to the server. Every other status is
        // pushed first. After that, every list entry with my number is replaced and the UI gets a
        // MODIFY event.
        if (sessionUserModel.status != UserState.Waiting.type) {
            sessionServer?.setMySelfModel(sessionId, sessionUserModel)
        }
        mySelf = sessionUserModel
        userList.indices.forEach {
            if (userList[it].number == mySelf.number) {
                userList[it] = mySelf
            }
        }
        sessionCallback?.userListChangeCallback?.invoke(mySelf, DataAction.MODIFY)
    }

    override fun updateBusyStatus(sessionId: String, number: String) {
        ZenbeRixLog.i(TAG, "updateUserBusyStatus $number")
        sessionServer?.updateUserBusyStatus(sessionId, number)
    }

    /**
     * The extension watcher is registered before the busy update is sent, and it invokes the
     * callback for every extension it reports.
     */
    override fun updateUserBusyStatus(sessionId: String, number: String, callback: (extension: Map<String, Any>) -> Unit) {
        ZenbeRixLog.i(TAG, "updateUserBusyStatus $number")
        sessionServer?.watchExtension(sessionId) {
            ZenbeRixLog.i(TAG, "updateUserBusyStatus callback extension")
            callback.invoke(it)
        }
        sessionServer?.updateUserBusyStatus(sessionId, number)
    }
}
