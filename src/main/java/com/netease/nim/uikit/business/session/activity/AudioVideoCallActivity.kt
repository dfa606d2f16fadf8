/*
 * Runs one audio or video call in an Android activity. The intent's extras decide whether it
 * creates a new call session through WzzbVideoMeetingSDK or joins an existing one, and the
 * resulting Session is bound to the layout's VideoMeetingView. onCreate parses the extras and
 * makes sure callee profiles are cached; startCall then builds the session, the floating window
 * and the session callbacks, in that order, because the callbacks use the objects created just
 * before them. Session callbacks drive the foreground-notification text, the floating window
 * status, backend invitation requests through the view model and, when the call ends, a custom IM
 * message that records the outcome in the originating P2P or team chat. Minimizing shrinks the
 * root view toward the floating window and moves the task back, and tapping the floating window
 * relaunches the activity with a flag that plays the reverse animation.
 */
package com.netease.nim.uikit.business.session.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.Constant
import com.ixtavan.ei.common.enums.AVCallType
import com.ixtavan.ei.common.event.AVCallEndEvent
import com.ixtavan.ei.common.event.AVCallReceiveEvent
import com.ixtavan.ei.common.event.AddMemberToAVCallEvent
import com.ixtavan.ei.common.event.CreateAVCallPageEvent
import com.ixtavan.ei.common.event.LogoutEvent
import com.ixtavan.ei.common.event.UpdateAVUserBusyStatusEvent
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.event.EnterChatEvent
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.ScreenUtil
import com.ixtavan.ei.message.AVCallViewModel
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.AVCallCreateRequest
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.ixtavan.ei.message.utils.InjectorUtils
import com.ixtavan.ei.message.widget.ChatStatus
import com.ixtavan.ei.message.widget.ChatType
import com.ixtavan.ei.message.widget.FloatingChatLayout
import com.ixtavan.ei.message.widget.FloatingViewManager
import com.growingio.android.sdk.instrumentation.Instrumented
import com.gyf.immersionbar.ImmersionBar
import com.netease.nim.demo.session.extension.AVCallP2PAttachment
import com.netease.nim.demo.session.extension.AVCallTeamAttachment
import com.netease.nim.demo.session.extension.CustomAttachment
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.bugly.crashreport.CrashReport
import com.zenberix.live.videomeeting.VideoMeetingView
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK
import com.zenberix.live.videomeeting.callback.OnAddUserToSessionCallback
import com.zenberix.live.videomeeting.callback.OnAddUserToSessionResultCallback
import com.zenberix.live.videomeeting.callback.OnBusinessCallback
import com.zenberix.live.videomeeting.callback.OnCreateSessionCallback
import com.zenberix.live.videomeeting.callback.OnJoinSessionCallback
import com.zenberix.live.videomeeting.callback.OnReInviteUserCallback
import com.zenberix.live.videomeeting.callback.OnSessionStateChangeCallback
import com.zenberix.live.videomeeting.callback.Reason
import com.zenberix.live.videomeeting.model.SessionUserModel
import com.zenberix.live.videomeeting.session.Session
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements NotifyNotificationInterface so that FloatingViewManager can call showNotification to
 * have the current call notification posted again.
 */
@Route(path = "/message/audio_video_call")
class AudioVideoCallActivity : BaseMvvmActivity<AVCallViewModel>(), FloatingViewManager.NotifyNotificationInterface {

    /**
     * Assigned only in initView. onCreate can return before initView runs when parseData fails,
     * which is why onDestroy, logout and updateUserBusyStatus check isInitialized before touching
     * it.
     */
    internal lateinit var avCallSession: Session
    /**
     * Set by parseData from the "meeting_type" extra; it selects create versus join in initView
     * and the inviter test in isSessionInviterOrNot.
     */
    private lateinit var meetingType: AVCallType
    /**
     * Account of the chat the call was started from. It is stored in the session extension under
     * IM_SESSION_ID, and team end messages are addressed to the value read back from there.
     */
    private var imSessionId: String = ""
    /**
     * Comes from the "session_id" extra for the four Receive types. It is overwritten with the
     * SDK's id in both the create and the join success callbacks.
     */
    private lateinit var avCallSessionId: String
    private var inviteUserNumber: String = "" // 邀请人的 imCode
    private var inviteUserPushContent: String = "" // 被邀请人收到的通知栏内容
    /**
     * Null when the extra is absent. In that case onCreateSessionSuccess sends no invitation
     * request and the extension's RECEIVE_ID is an empty list.
     */
    private var attendUserIMCodes: ArrayList<String>? = null  // 参与者的 IMCode
    /**
     * Only the four Send types initialize this list, and its first entry is always currentUser.
     */
    private lateinit var attendUsers: MutableList<SessionUserModel>
    /**
     * Holds a SessionTypeEnum value (P2P or Team) for the originating chat. A missing "type" extra
     * leaves it at -1, and sendEndMsgToSession refuses to send while it is still -1.
     * saveIMSessionType replaces it with the value from the session extension, so a callee ends up
     * with the caller's value.
     */
    private var imSessionType: Int = SESSION_STATE_DEFAULT
    /**
     * Stays -1 until onSessionStart sets START, and onSessionEnd sets END.
     */
    private var currentSessionState: Int = SESSION_STATE_DEFAULT
    private lateinit var avCallSessionType: Session.SessionType
    /**
     * The last text handed to the foreground notification. It stays empty until a create or join
     * callback succeeds, and showNotification posts nothing while it is empty.
     */
    private var currentNotificationContent: String = ""
    private lateinit var floatingChatLayout: FloatingChatLayout
    /**
     * Chosen in initView: the production id when AppConfig.isProduceEnv is true, otherwise the
     * test id.
     */
    private lateinit var PARTNER_ID: String
    private lateinit var currentUser: SessionUserModel
    /**
     * Id of another call for which this user has just been reported busy. updateUserBusyStatus
     * sets it right before sendResponderBusyMsg copies it into the attachment.
     */
    private var busySessionId: String = ""

    companion object {
        const val TAG = "AudioVideoCallActivity"
        /**
         * -1 serves both as "no call state yet" for currentSessionState and as "unknown chat type"
         * for imSessionType.
         */
        private const val SESSION_STATE_DEFAULT = -1
        private const val SESSION_STATE_START = 1
        private const val SESSION_STATE_END = 2
        /**
         * Keys of the extension map that travels with the call session. generateSessionExtension
         * writes them, and the end and busy message code reads them back from the session.
         */
        private const val IM_SESSION_TYPE = "sessionType"
        private const val IM_SESSION_ID = "imSessionId"
        private const val SEND_ID = "sendId"
        private const val RECEIVE_ID = "receiveId"
        private const val CALL_TYPE = "callType"
        /**
         * Boolean extra set by tryStartWithoutDelay. startEnterTransition animates only when it is
         * true.
         */
        private const val EXTRA_LAUNCH_FROM_FLOATING = "launch_from_floating"
        const val PARTNER_ID_PROD = "YOUR_PARTNER_ID_PROD"
        const val PARTNER_ID_TEST = "YOUR_PARTNER_ID_TEST"
        const val PARTNER_ID_BETA = "YOUR_PARTNER_ID_BETA"
        /**
         * Extras that createCustomNotification puts on the ForegroundNotificationService intent.
         */
        const val EXTRA_NOTIFICATION_TITLE = "extra_notification_title"
        const val EXTRA_NOTIFICATION_CONTENT = "extra_notification_content"
        /**
         * Milliseconds used by both transitions and as the delay in recoverRootView.
         */
        private const val TRANSITION_DURATION = 300L
    }

    override fun getLayout(): Int = R.layout.activity_audio_video_call

    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getAVCallViewModelFactory()

    /**
     * On API level 26 exactly, the transparent style is layered onto the base theme, and
     * force=true lets its attributes override existing ones. Every other API level gets the base
     * theme unchanged.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            theme.applyStyle(R.style.AppTheme_Transparent_O, true)
        }

        return theme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pads the status area through the given view and draws a white navigation bar with dark
        // icons.
        ImmersionBar.with(this)
            .statusBarView(R.id.audiVideoCallStatusView)
            .navigationBarColor(R.color.white)
            .navigationBarDarkIcon(true)
            .init()
        // Makes the base activity's status-layout root transparent so the call layout is not drawn
        // over an opaque background.
        mStatusLayoutManager.rootLayout.setBackgroundColor(Color.TRANSPARENT)
        // On failure the activity finishes before any session or view setup, so every lateinit
        // field except those parseData already set stays unassigned.
        val paramsIsOk = parseData()
        if (!paramsIsOk) {
            finishAndRemoveTask()
            Blog.e(TAG, "onCreate: paramsIsOk = false")
            return
        }
        // The session starts with the callees' names and avatars (generateAttendUsers reads the
        // cache): those not cached yet are fetched first.
        val unknown = attendUserIMCodes.orEmpty().filter { NimUIKit.getUserInfoProvider().getUserInfo(it) == null }
        // Example: for codes [a, b] with only a cached, unknown is [b] and startCall runs from the
        // async callback, whatever its result. With a null or fully cached list, which is the
        // usual case for Receive types, startCall runs at once.
        if (unknown.isEmpty()) startCall() else NimUIKit.getUserInfoProvider().getUserInfoAsync(unknown) { _, _, _ -> startCall() }
    }

    /**
     * The order matters. initView assigns avCallSession and avCallSessionType, which
     * initFloatingView and registerListener read. All old notifications are cleared before any
     * callback posts the call's own, and the enter transition is armed once the views exist.
     */
    private fun startCall() {
        initView()
        initFloatingView()
        registerListener()
        removeAllNotificationBeforeCreating()
        initEnterTransition()
        EventBus.getDefault().post(CreateAVCallPageEvent())
        // Tags Bugly crash reports as occurring during a call; onDestroy switches the tag back to
        // unknown.
        CrashReport.setUserSceneTag(this, Constant.BUGLY_TAG_AVCALL)
    }

    /**
     * Hands the FloatingViewManager this task's id and a fresh FloatingChatLayout. Any session
     * type other than audio is shown as VIDEO, and a tap on the floating view relaunches this
     * activity through tryStartWithoutDelay.
     */
    private fun initFloatingView() {
        floatingChatLayout = FloatingChatLayout(this)
        val chatType = if (avCallSessionType == Session.SessionType.AudioSession) ChatType.AUDIO else ChatType.VIDEO
        floatingChatLayout.setChatType(chatType)
        FloatingViewManager.apply {
            setChatTaskId(taskId)
            setContentView(floatingChatLayout)
            setOnclickListener {
                tryStartWithoutDelay()
            }
        }
    }

    /**
     * The 1v1 and 1vn cases of one media type run identical code; only the audio/video choice
     * differs. Send types build attendUsers and create a session carrying the extension map.
     * Receive types join avCallSessionId, passing the inviter's number. For example,
     * Audio1vnSessionReceive joins the given session as an AudioSession.
     */
    private fun initView() {
        PARTNER_ID = if (AppConfig.isProduceEnv) PARTNER_ID_PROD else PARTNER_ID_TEST
        when (meetingType) {
            AVCallType.Video1v1SessionSend -> {
                attendUsers = generateAttendUsers(attendUserIMCodes)
                avCallSessionType = Session.SessionType.VideoSession
                avCallSession = WzzbVideoMeetingSDK.createSessionWithSpeaker(
                    this.application,
                    PARTNER_ID, avCallSessionType.type, currentUser, attendUsers, generateSessionExtension(),
                    AuthManager.instance.currentUserInfo.displayNumber
                )
            }
            AVCallType.Video1vnSessionSend -> {
                attendUsers = generateAttendUsers(attendUserIMCodes)
                avCallSessionType = Session.SessionType.VideoSession
                avCallSession = WzzbVideoMeetingSDK.createSessionWithSpeaker(
                    this.application,
                    PARTNER_ID, avCallSessionType.type, currentUser, attendUsers, generateSessionExtension(),
                    AuthManager.instance.currentUserInfo.displayNumber
                )
            }
            AVCallType.Audio1v1SessionSend -> {
                attendUsers = generateAttendUsers(attendUserIMCodes)
                avCallSessionType = Session.SessionType.AudioSession
                avCallSession = WzzbVideoMeetingSDK.createSessionWithSpeaker(
                    this.application,
                    PARTNER_ID, avCallSessionType.type, currentUser, attendUsers, generateSessionExtension(),
                    AuthManager.instance.currentUserInfo.displayNumber
                )
            }
            AVCallType.Audio1vnSessionSend -> {
                attendUsers = generateAttendUsers(attendUserIMCodes)
                avCallSessionType = Session.SessionType.AudioSession
                avCallSession = WzzbVideoMeetingSDK.createSessionWithSpeaker(
                    this.application,
                    PARTNER_ID, avCallSessionType.type, currentUser, attendUsers, generateSessionExtension(),
                    AuthManager.instance.currentUserInfo.displayNumber
                )
            }
            AVCallType.Video1v1SessionReceive -> {
                avCallSessionType = Session.SessionType.VideoSession
                avCallSession = WzzbVideoMeetingSDK.joinSession(
                    this.application,
                    PARTNER_ID,
                    avCallSessionType.type,
                    avCallSessionId,
                    currentUser,
                    inviteUserNumber
                )
            }
            AVCallType.Video1vnSessionReceive -> {
                avCallSessionType = Session.SessionType.VideoSession
                avCallSession = WzzbVideoMeetingSDK.joinSession(
                    this.application,
                    PARTNER_ID,
                    avCallSessionType.type,
                    avCallSessionId,
                    currentUser,
                    inviteUserNumber
                )
            }
            AVCallType.Audio1v1SessionReceive -> {
                avCallSessionType = Session.SessionType.AudioSession
                avCallSession = WzzbVideoMeetingSDK.joinSession(
                    this.application,
                    PARTNER_ID,
                    avCallSessionType.type,
                    avCallSessionId,
                    currentUser,
                    inviteUserNumber
                )
            }
            AVCallType.Audio1vnSessionReceive -> {
                avCallSessionType = Session.SessionType.AudioSession
                avCallSession = WzzbVideoMeetingSDK.joinSession(
                    this.application,
                    PARTNER_ID,
                    avCallSessionType.type,
                    avCallSessionId,
                    currentUser,
                    inviteUserNumber
                )
            }
            else -> {
            }
        }

        // Needs one of the eight branches above to have assigned avCallSession; for any other
        // meeting type, reading the lateinit property here throws.
        val videoMeetingView = findViewById<VideoMeetingView>(R.id.videoMeetingView)
        videoMeetingView.bindSession(avCallSession)

    }

    /**
     * The values are read at call time, so avCallSessionType must already be set, which each Send
     * branch does just before it creates the session. RECEIVE_ID is a copy of the callee codes, or
     * an empty list when they are null. When these values are read back, saveIMSessionType and
     * sendResponderBusyMsg accept numbers as either Double or Int.
     */
    private fun generateSessionExtension(): Map<String, Any> {
        return hashMapOf(
            SEND_ID to currentUser.number,
            CALL_TYPE to avCallSessionType.type,
            RECEIVE_ID to ArrayList<String>().apply {
                attendUserIMCodes?.forEach {
                    this.add(it)
                }
            },
            IM_SESSION_ID to imSessionId,
            IM_SESSION_TYPE to imSessionType

        )
    }

    /**
     * Builds the list with currentUser first, then every cached callee in input order. Example:
     * with a and b both cached, [a, b] yields [me, a, b].
     */
    private fun generateAttendUsers(imCodes: ArrayList<String>?): MutableList<SessionUserModel> {
        val attendUsers = mutableListOf<SessionUserModel>()
        attendUsers.add(currentUser)
        imCodes?.forEach {
            val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(it)
            // A user still missing from the cache (onCreate fetched them first, so only when that
            // fetch failed) is appended by the async callback, after this list has been returned.
            if (userInfo == null) {
                NimUIKit.getUserInfoProvider()
                    .getUserInfoAsync(it, object : SimpleCallback<SessionListBean> {
                        override fun onResult(success: Boolean, result: SessionListBean?, code: Int) {
                            if (success && result != null) {
                                attendUsers.add(SessionUserModel(result.imCode, result.name, result.avatar))
                            }
                        }
                    })
            } else {
                // A hard cast: a cached value of any other type throws ClassCastException here.
                val sessionListBean = userInfo as SessionListBean
                attendUsers.add(
                    SessionUserModel(sessionListBean.imCode, sessionListBean.name, sessionListBean.avatar)
                )
            }
        }
        return attendUsers
    }

    /**
     * Must run after initView, because every registration goes through avCallSession. The create
     * and join callbacks fire for Send and Receive types respectively, and both replace
     * avCallSessionId and the notification text.
     */
    private fun registerListener() {
        avCallSession.setOnCreateSessionCallback(object : OnCreateSessionCallback {
            override fun onCreateSessionFailed(msg: String) {
                Blog.w(TAG, "onCreateSessionFailed: msg=$msg")
            }

            // The local meetingType shadows the field and holds the session's numeric type.
            // Success sends one invitation request that lists all callee codes, then shows the
            // "calling" notification and sets the floating window to CALLING.
            override fun onCreateSessionSuccess(sessionId: String) {
                Blog.d(TAG, "onCreateSessionSuccess: sessionId=$sessionId")
                avCallSessionId = sessionId
                val meetingType = avCallSessionType.type
                attendUserIMCodes?.let {
                    // The response goes to CreateSessionSuccessConsumer on the main thread, and
                    // the subscription is collected in mDisposable.
                    mViewModel.sendCreateAVCallMsg(
                        AVCallCreateRequest(
                            meetingType, sessionId, it, getIMSessionTypeForBackend(imSessionType)
                        )
                    )
                        .ioToMain()
                        .subscribe(CreateSessionSuccessConsumer)
                        .addTo(mDisposable)
                }
                currentNotificationContent = if (avCallSessionType == Session.SessionType.AudioSession) {
                    resources.getString(R.string.message_audio_call_notification_tips)
                } else {
                    resources.getString(R.string.message_video_call_notification_tips)
                }
                createCustomNotification(currentNotificationContent)
                floatingChatLayout.setStatus(ChatStatus.CALLING)
            }
        })

        avCallSession.setOnJoinSessionCallback(object : OnJoinSessionCallback {
            override fun onJoinSessionFailed(msg: String) {
                Blog.w(TAG, "onJoinSessionFailed: msg=$msg")
            }

            // Push content supplied by the inviter takes priority. When it is empty, a generic
            // audio or video invite text is used instead. The floating window waits in WAITING
            // until onSessionStart.
            override fun onJoinSessionSuccess(sessionId: String) {
                Blog.d(TAG, "onJoinSessionSuccess: sessionId=$sessionId")
                avCallSessionId = sessionId
                currentNotificationContent = if (TextUtils.isEmpty(inviteUserPushContent)) {
                    if (avCallSessionType == Session.SessionType.AudioSession) {
                        resources.getString(R.string.message_audio_invite_notification_tips)
                    } else {
                        resources.getString(R.string.message_video_invite_notification_tips)
                    }
                } else {
                    inviteUserPushContent
                }

                createCustomNotification(currentNotificationContent)
                floatingChatLayout.setStatus(ChatStatus.WAITING)
                EventBus.getDefault().post(AVCallReceiveEvent())
            }
        })

        avCallSession.setOnSessionStateChangeCallback(object : OnSessionStateChangeCallback {
            // saveIMSessionType must run before sendEndMsgToSession, because the end message is
            // skipped while imSessionType is still -1. finishAndRemoveTask comes last, and that
            // leads to onDestroy releasing the session.
            override fun onSessionEnd(sessionId: String, joinTime: Long, reason: Reason) {
                Blog.d(TAG, "onSessionEnd: sessionId=$sessionId, joinTime=$joinTime, reason=$reason")
                currentSessionState = SESSION_STATE_END
                EventBus.getDefault().post(AVCallEndEvent())
                saveIMSessionType()
                sendEndMsgToSession(sessionId, joinTime, reason)
                finishAndRemoveTask()
            }

            // The chat type is refreshed from the extension here as well, so a callee who joined
            // without a "type" extra learns it before the call ends.
            override fun onSessionStart(sessionId: String) {
                Blog.d(TAG, "onSessionStart: sessionId=$sessionId")
                currentSessionState = SESSION_STATE_START
                saveIMSessionType()
                currentNotificationContent = if (avCallSessionType == Session.SessionType.AudioSession) {
                    resources.getString(R.string.message_audio_calling_notification_tips)
                } else {
                    resources.getString(R.string.message_video_calling_notification_tips)
                }
                createCustomNotification(currentNotificationContent)
                floatingChatLayout.setStatus(ChatStatus.CHATTING)
            }

        })

        avCallSession.setOnAddUserToSessionCallback(object : OnAddUserToSessionCallback {
            // Opens the contact picker with the numbers of the users already in the call and the
            // SDK's limit. For example, maxNum 3 caps the selection at three contacts.
            override fun onAddUsersToSession(sessionId: String, maxNum: Int, userList: List<SessionUserModel>) {
                Blog.d(TAG, "onAddUsersToSession: sessionId=$sessionId, maxNum=$maxNum, userList=$userList")
                ARouter.getInstance().build("/contact/select/component")
                    .withString("from", "/message/audio_video_call")
                    .withSerializable(
                        "teamMemberAccount",
                        this@AudioVideoCallActivity.getAttendUserAccount(userList)
                    )
                    .withInt("maxSelectCount", maxNum)
                    .navigation(this@AudioVideoCallActivity)
            }

        })

        avCallSession.setOnAddUserToSessionResultCallback(object : OnAddUserToSessionResultCallback {
            // Sends one backend request per added user, with 1 for an audio session and 2
            // otherwise. Adding two users therefore makes two separate requests.
            override fun onAddUsersSuccess(sessionId: String, users: MutableList<SessionUserModel>) {
                Blog.d(TAG, "onAddUsersSuccess: sessionId=$sessionId, users=$users")
                for (user in users) {
                    val meetingType = if (avCallSession.sessionType == Session.SessionType.AudioSession.type) 1 else 2
                    mViewModel.sendCreateAVCallMsg(
                        AVCallCreateRequest(
                            meetingType, sessionId, listOf(user.number),
                            getIMSessionTypeForBackend(imSessionType)
                        )
                    )
                        .ioToMain()
                        .subscribe(AddUsersSuccessConsumer)
                        .addTo(mDisposable)
                }
            }

            override fun onAddUsersFailed(msg: String) {
                Blog.w(TAG, "onAddUsersFailed: msg=$msg")
            }

        })

        val speakUpdateCallback = SpeakerUpdateCallback()
        avCallSession.setOnSpeakUpdateCallback(speakUpdateCallback)

        avCallSession.setOnReInviteUserCallback(object : OnReInviteUserCallback {
            // Re-sends the invitation request for a single user, using the SDK's current session
            // id.
            override fun reInviteUser(userModel: SessionUserModel) {
                Blog.d(TAG, "reInviteUser: userModel=$userModel")
                val meetingType = if (avCallSession.sessionType == Session.SessionType.AudioSession.type) 1 else 2
                mViewModel.sendCreateAVCallMsg(
                    AVCallCreateRequest(
                        meetingType, avCallSession.sessionId, listOf(userModel.number),
                        getIMSessionTypeForBackend(imSessionType)
                    )
                )
                    .ioToMain()
                    .subscribe(ReInviteUserConsumer)
                    .addTo(mDisposable)
            }

        })
        val videoMeetingView = findViewById<VideoMeetingView>(R.id.videoMeetingView)

        // Tapping minimize runs the shrink animation, which ends by moving the task to the back.
        videoMeetingView.setOnBusinessCallback(object : OnBusinessCallback {
            override fun onClickMinimize(sessionId: String, userList: List<SessionUserModel>) {
                Blog.d(TAG, "onClickMinimize: sessionId=$sessionId, userList=$userList")
                startExitTransition()
            }

            override fun onClickMemberManagement() {
            }

        })

        // Registers this activity so that FloatingViewManager can call showNotification.
        FloatingViewManager.setNotifyNotificationListener(this)

    }

    /**
     * Maps the chat type to the backend's code: Team gives 2, and anything else, including -1,
     * gives 1.
     */
    private fun getIMSessionTypeForBackend(imSessionType: Int): Int {
        return if (imSessionType == SessionTypeEnum.Team.value) 2 else 1
    }

    /**
     * Returns the user numbers in list order, or an empty list for empty input.
     */
    private fun getAttendUserAccount(userList: List<SessionUserModel>): ArrayList<String> {
        val accountList = arrayListOf<String>()
        if (userList.isNotEmpty()) {
            userList.forEach { user -> accountList.add(user.number) }
        }
        return accountList
    }

    /**
     * cancelAll removes every notification this app has posted, including those left over from an
     * earlier call.
     */
    private fun removeAllNotificationBeforeCreating() {
        val notificationManager = getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    /**
     * Returns false only when "meeting_type" is absent or not an AVCallType, or when a Receive
     * type has no "session_id". The return inside run exits parseData itself. Every other extra
     * falls back to a default.
     */
    private fun parseData(): Boolean {
        meetingType = intent.getSerializableExtra("meeting_type") as? AVCallType
            ?: run {
                Blog.e(TAG, "parseData: meetingType is null")
                return false
            }
        imSessionId = intent.getStringExtra("account") ?: ""
        // A missing "type" extra yields -1, which blocks the end message until saveIMSessionType
        // finds a value.
        imSessionType = intent.getIntExtra("type", SESSION_STATE_DEFAULT)
        attendUserIMCodes = intent.getStringArrayListExtra("user_im_code_list")
        val sessionId = intent.getStringExtra("session_id")
        if (meetingType == AVCallType.Audio1v1SessionReceive || meetingType == AVCallType.Audio1vnSessionReceive
            || meetingType == AVCallType.Video1v1SessionReceive || meetingType == AVCallType.Video1vnSessionReceive
        ) {
            if (sessionId == null) {
                Blog.e(TAG, "parseData: avCallSessionId is null")
                return false
            }
            avCallSessionId = sessionId
        }
        inviteUserNumber = intent.getStringExtra("inviteUserNumber") ?: ""
        inviteUserPushContent = intent.getStringExtra("invite_user_push_content") ?: ""
        // Uses the passed user model when present; otherwise builds one from the logged-in user's
        // IM code, display name and avatar.
        currentUser = if (intent.hasExtra("session_user_model")) {
            intent.getSerializableExtra("session_user_model") as SessionUserModel
        } else {
            SessionUserModel(
                AuthManager.instance.currentUserInfo.imCode,
                AuthManager.instance.currentUserInfo.displayName,
                AuthManager.instance.currentUserInfo.avatar
            )
        }



        return true
    }

    /**
     * Reads IM_SESSION_TYPE from the session extension. A Double such as 1.0 becomes 1, and an Int
     * is taken as it is. An absent extension, an absent key or any other type leaves imSessionType
     * unchanged.
     */
    private fun saveIMSessionType() {
        val extension = avCallSession.extension
        if (extension != null && extension[IM_SESSION_TYPE] != null) {
            val sessionTypeObj = extension[IM_SESSION_TYPE]
            if (sessionTypeObj is Double) {
                imSessionType = sessionTypeObj.toInt()
            } else if (sessionTypeObj is Int) {
                imSessionType = sessionTypeObj
            }
        }
    }

    /**
     * Each call starts the same service again with new content; the title is always the generic
     * call title. API 26 and later need startForegroundService to start a service from this
     * context.
     */
    private fun createCustomNotification(content: String) {
        val notifyIntent = Intent(this, ForegroundNotificationService::class.java).apply {
            putExtra(EXTRA_NOTIFICATION_TITLE, resources.getString(R.string.message_call_notification_title))
            putExtra(EXTRA_NOTIFICATION_CONTENT, content)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(notifyIntent)
        } else {
            startService(notifyIntent)
        }
    }

    /**
     * Push is always disabled on the record, and only the unread count is controlled by
     * needToUnread. notifyAddMessage shows the message in an open message list without waiting for
     * it to echo back.
     */
    private fun sendEndMsg(sessionId: String, ste: SessionTypeEnum, attachment: CustomAttachment, needToUnread: Boolean) {
        val im: IMMessage = MessageBuilder.createCustomMessage(sessionId, ste, attachment)
        val config: CustomMessageConfig = CustomMessageConfig().apply {
            this.enablePush = false
            this.enableUnreadCount = needToUnread
        }
        im.config = config
        NIMClient.getService<MsgService>(MsgService::class.java)
            .sendMessage(im, false)
        MessageListPanelHelper.getInstance().notifyAddMessage(im)
    }

    /**
     * Sends nothing when the extension is missing, lacks sender, receiver or chat id, or when the
     * chat type is still -1. A CallEndTypeSelfRemoved end is also silent.
     */
    private fun sendEndMsgToSession(sessionId: String, joinTime: Long, reason: Reason) {
        val extension = avCallSession.extension ?: return
        if (extension[SEND_ID] == null || extension[RECEIVE_ID] == null || extension[IM_SESSION_ID] == null
            || imSessionType == SESSION_STATE_DEFAULT
        ) {
            Blog.e(TAG, "sendEndMsgToSession:$avCallSession,imSessionType:$imSessionType")
            return
        }
        if (reason == Reason.CallEndTypeSelfRemoved) return
        try {
            val sponsorNumber: String = extension[SEND_ID] as String
            if (SessionTypeEnum.P2P.value == imSessionType) {
                // The P2P target is the other party. Example: with sponsor A and receivers [B],
                // A's side writes to B and B's side writes to A. An empty receiver list makes [0]
                // throw, and the catch below handles that.
                val userNumber: String = if (sponsorNumber == currentUser.number) {
                    @Suppress("UNCHECKED_CAST")
                    (extension[RECEIVE_ID] as ArrayList<String>)[0]
                } else {
                    sponsorNumber
                }
                val attachment = AVCallP2PAttachment(
                    sponsorNumber, currentUser.number, reason.type, avCallSessionType.type,
                    joinTime, avCallSession.sessionId
                )
                // The role is decided by comparing the sponsor with the IM account. The sponsor
                // always writes a record, and it counts as unread only for the cancel, two timeout
                // and busy reasons.
                if (sponsorNumber == NimUIKit.getAccount()) {
                    // 主叫方
                    val needToUnread = reason == Reason.CallEndTypeSponsorCancel
                            || reason == Reason.CallEndTypeResponderTimeout
                            || reason == Reason.CallEndTypeResponderBusy
                            || reason == Reason.CallEndTypeSponsorTimeout
                    sendEndMsg(userNumber, SessionTypeEnum.P2P, attachment, needToUnread)
                } else {
                    // 被邀请方
                    if (reason == Reason.CallEndTypeSponsorCancel
                        || reason == Reason.CallEndTypeResponderTimeout
                        || reason == Reason.CallEndTypeResponderBusy
                        || reason == Reason.CallEndTypeSponsorTimeout
                    ) {
                        //ignore
                    } else {
                        // For the four reasons above only the sponsor's side writes the record.
                        // For any other reason the callee writes one too, which never counts as
                        // unread.
                        sendEndMsg(userNumber, SessionTypeEnum.P2P, attachment, false)
                    }
                }
            } else if (SessionTypeEnum.Team.value == imSessionType) {
                // In a team the record goes to the team account stored in the extension, not to a
                // person.
                val userNumber: String = extension[IM_SESSION_ID] as String
                val attachment = AVCallTeamAttachment(
                    sponsorNumber, currentUser.number, reason.type, avCallSessionType.type,
                    joinTime, avCallSession.sessionId
                )
                if (reason == Reason.CallEndTypeActiveHanup || reason == Reason.CallEndTypePassiveHanup) {
                    // 任何一方主动或被动挂断都需要记录
                    sendEndMsg(userNumber, SessionTypeEnum.Team, attachment, false)
                }
                // Busy is not listed here, and a sponsor's own cancel or timeout writes nothing to
                // the team. The reason sets in the two checks do not overlap, so each end produces
                // at most one team record.
                if ((reason == Reason.CallEndTypeSponsorCancel
                            || reason == Reason.CallEndTypeResponderTimeout
                            || reason == Reason.CallEndTypeSponsorTimeout) && sponsorNumber != NimUIKit.getAccount()
                ) {
                    // 被邀请方的超时与取消需要记录
                    sendEndMsg(userNumber, SessionTypeEnum.Team, attachment, false)
                }
            }
        } catch (e: Exception) {
            // Cast or index failures are logged only when the exception has a message, and nothing
            // is rethrown.
            e.message?.let {
                Blog.e(TAG, "sendEndMsgToSession:$it,$avCallSession")
            }
        }
    }

    /**
     * The extension belongs to the other call that updateUserBusyStatus reported busy for. All
     * five keys must be present, and a chat or call type that is neither Double nor Int ends the
     * method silently. In P2P a record goes out only when that call's sponsor is the current IM
     * account, and it counts as unread. In a team a record is always sent and never counts as
     * unread. Both use join time 0 and busySessionId.
     */
    private fun sendResponderBusyMsg(extension: Map<String, Any?>) {
        if (extension[SEND_ID] == null || extension[RECEIVE_ID] == null || extension[IM_SESSION_ID] == null
            || extension[IM_SESSION_TYPE] == null || extension[CALL_TYPE] == null
        ) {
            Blog.e(TAG, "sendEndMsgToSession:$avCallSession")
            return
        }

        try {
            val sponsorNumber: String = extension[SEND_ID] as String
            // Example: a chat type stored as 2.0 is read as 2.
            val sessionType: Int = when (val obj = extension[IM_SESSION_TYPE]) {
                is Double -> {
                    obj.toInt()
                }
                is Int -> {
                    obj
                }
                else -> {
                    return
                }
            }
            val callType: Int = when (val obj = extension[CALL_TYPE]) {
                is Double -> {
                    obj.toInt()
                }
                is Int -> {
                    obj
                }
                else -> {
                    return
                }
            }
            if (SessionTypeEnum.P2P.value == sessionType) {
                val attachment: CustomAttachment
                if (sponsorNumber == NimUIKit.getAccount()) {
                    attachment = AVCallP2PAttachment(
                        sponsorNumber, currentUser.number, Reason.CallEndTypeResponderBusy.type,
                        callType, 0L, busySessionId
                    )
                    sendEndMsg(extension[SEND_ID] as String, SessionTypeEnum.typeOfValue(sessionType), attachment, true)
                }
            } else if (SessionTypeEnum.Team.value == sessionType) {
                val attachment: CustomAttachment = AVCallTeamAttachment(
                    sponsorNumber, currentUser.number, Reason.CallEndTypeResponderBusy.type,
                    callType, 0L, busySessionId
                )
                sendEndMsg(extension[IM_SESSION_ID] as String, SessionTypeEnum.typeOfValue(sessionType), attachment, false)
            }
        } catch (e: Exception) {
            e.message?.let {
                Blog.e(TAG, "sendEndMsgToSession:$it,$avCallSession")
            }
        }
    }

    /**
     * True exactly for the four Send types, which are the ones that create the session.
     */
    private fun isSessionInviterOrNot(): Boolean {
        return when (meetingType) {
            AVCallType.Video1v1SessionSend,
            AVCallType.Video1vnSessionSend,
            AVCallType.Audio1v1SessionSend,
            AVCallType.Audio1vnSessionSend,
            -> true
            else -> {
                false
            }
        }
    }

    private fun getNotificationTitle(): String {
        return when {
            isSessionInviterOrNot() -> {
                resources.getString(R.string.message_call_notification_title)
            }
            currentSessionState == SESSION_STATE_START -> {
                resources.getString(R.string.message_call_notification_title)
            }
            else -> {
                resources.getString(R.string.message_call_notification_title)
            }
        }
    }

    /**
     * Called through NotifyNotificationInterface. It restarts the service with the last content,
     * or only logs while no create or join callback has set any.
     */
    override fun showNotification() {
        Blog.v(TAG, "showNotification")
        if (!TextUtils.isEmpty(currentNotificationContent)) {
            createCustomNotification(currentNotificationContent)
        } else {
            Blog.d(TAG, "showNotification currentNotificationContent is empty")
        }
    }

    /**
     * Defers the animation until the first layout pass, so the root view has its size. The
     * listener removes itself after one call, going through a freshly fetched observer because the
     * one captured earlier may no longer be alive.
     */
    private fun initEnterTransition() {
        val viewTreeObserver = findViewById<ConstraintLayout>(R.id.rootView).viewTreeObserver
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    startEnterTransition()
                    findViewById<ConstraintLayout>(R.id.rootView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * Runs only for launches from the floating window. The root view starts at scale 0, offset so
     * that its centre sits on the floating pivot, and grows back to full size. Example: a pivot at
     * (900, 300) on a 1080×1920 screen gives a start translation of (360, -660).
     */
    private fun startEnterTransition() {
        val launchFromFloating = intent.getBooleanExtra(EXTRA_LAUNCH_FROM_FLOATING, false)
        if (!launchFromFloating) {
            return
        }
        val pivotLocation = FloatingViewManager.getPivotLocation()
        findViewById<ConstraintLayout>(R.id.rootView).apply {
            translationX = pivotLocation[0] - ScreenUtil.screenWidth / 2f
            translationY = pivotLocation[1] - ScreenUtil.screenHeight / 2f
            this.scaleX = 0f
            this.scaleY = 0f
        }
        val exitAnimator = ObjectAnimator.ofPropertyValuesHolder(
            findViewById<ConstraintLayout>(R.id.rootView),
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f)
        ).apply {
            this.duration = TRANSITION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
        }
        exitAnimator.start()
    }

    /**
     * Without overlay permission the task is minimized at once, with no animation. With it, the
     * root view shrinks toward the floating pivot, mirroring startEnterTransition.
     */
    private fun startExitTransition() {
        if (!FloatingViewManager.overlayDisplayPermissionGranted()) {
            doMinimize()
            return
        }
        val pivotLocation = FloatingViewManager.getPivotLocation()
        val translationXValue = pivotLocation[0] - ScreenUtil.screenWidth / 2f
        val translationYValue = pivotLocation[1] - ScreenUtil.screenHeight / 2f
        val exitAnimator = ObjectAnimator.ofPropertyValuesHolder(
            findViewById<ConstraintLayout>(R.id.rootView),
            PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translationXValue),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translationYValue)

        ).apply {
            this.duration = TRANSITION_DURATION
            interpolator = AccelerateInterpolator()
        }

        exitAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                doMinimize()
                // The view is minimized first and its transform restored afterwards, so the next
                // time it is shown it is full size even when no enter animation plays.
                recoverRootView()
            }

        })
        exitAnimator.start()
    }

    /**
     * Relaunches this activity with the floating flag set, so that startEnterTransition animates.
     * It uses request code 0 and no PendingIntent flags, and a canceled PendingIntent is only
     * printed.
     */
    private fun tryStartWithoutDelay() {
        val intent = Intent(this, AudioVideoCallActivity::class.java)
        intent.putExtra(EXTRA_LAUNCH_FROM_FLOATING, true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
        try {
            pendingIntent.send()
        } catch (e: PendingIntent.CanceledException) {
            e.printStackTrace()
        }
    }

    /**
     * setIntent must come before startEnterTransition, which reads the launch flag through
     * getIntent; without it the old intent would still be read.
     */
    @Instrumented
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        startEnterTransition()
    }

    /**
     * moveTaskToBack(true) moves the task back even when this is not its root activity. Passing
     * 0,0 suppresses the system transition after the custom shrink.
     */
    private fun doMinimize() {
        moveTaskToBack(true)
        overridePendingTransition(0, 0)
    }

    /**
     * Restores scale and translation TRANSITION_DURATION ms later, through a Handler on the
     * calling thread's looper, by which point the task has been sent back.
     */
    private fun recoverRootView() {
        Handler().postDelayed({
            findViewById<ConstraintLayout>(R.id.rootView).apply {
                this.scaleX = 1f
                this.scaleY = 1f
                translationX = 0f
                translationY = 0f
            }
        }, TRANSITION_DURATION)
    }

    /**
     * Passes the result on to the meeting view. Any exception is logged and reported to Bugly
     * instead of being thrown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            val videoMeetingView = findViewById<VideoMeetingView>(R.id.videoMeetingView)
            videoMeetingView.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } catch (e: Exception) {
            Blog.e(TAG, "onRequestPermissionsResult: $e")
            CrashReport.postCatchedException(e)
        }

    }

    /**
     * Volume up and down go to the meeting view, and its return value is reported as handled or
     * not. Every other key uses the default handling, and any exception results in false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return try {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_VOLUME_DOWN,
                -> {
                    findViewById<VideoMeetingView>(R.id.videoMeetingView).onKeyDown(keyCode, event)
                }
                else -> {
                    super.onKeyDown(keyCode, event)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Hides the floating window whenever the call screen comes to the front.
     */
    override fun onResume() {
        super.onResume()
        FloatingViewManager.dismiss()
    }

    /**
     * Marks the call alive (true) when the activity is only being paused, for example when
     * minimized, and not alive when it is finishing.
     */
    override fun onPause() {
        super.onPause()
        FloatingViewManager.setChatAlive(!isFinishing)
    }

    /**
     * Tears down in order: pending base-handler work, the meeting view, the session if it was
     * created, the notification service, the floating window and the Bugly tag.
     */
    override fun onDestroy() {
        super.onDestroy()
        getHandler().removeCallbacksAndMessages(null)
        val videoMeetingView = findViewById<VideoMeetingView>(R.id.videoMeetingView)
        videoMeetingView.release()
        if (::avCallSession.isInitialized) {
            Blog.d(TAG, "release Session")
            avCallSession.release()
        }
        val notifyIntent = Intent(this, ForegroundNotificationService::class.java)
        stopService(notifyIntent)
        FloatingViewManager.release()
        CrashReport.setUserSceneTag(this, Constant.BUGLY_TAG_UNKNOWN)
    }

    /**
     * super is never called, so back never finishes the activity directly. Only when the meeting
     * view's finish callback reports true does the window shrink and the task move back.
     */
    override fun onBackPressed() {
        val videoMeetingView = findViewById<VideoMeetingView>(R.id.videoMeetingView)
        videoMeetingView.finish {
            if (it) {
                startExitTransition()
            }
        }

    }

    @Subscribe
    fun addMemberToAVCall(addMemberToAVCallEvent: AddMemberToAVCallEvent) {
        val userAccounts = ArrayList<String>(addMemberToAVCallEvent.list)
        Blog.d(TAG, "addMemberToAVCall: ${userAccounts.size}")
        if (userAccounts.isNotEmpty()) {
            inviteMember(userAccounts)
        }
    }

    /**
     * 邀请用户
     */
    private fun inviteMember(list: ArrayList<String>) {
        // Each account is resolved from the cache or fetched asynchronously, then added on its own
        // through addUsersToSession unless its IM code is already in the session. Example: for [a,
        // b] where a is already in the call, only b is added.
        list.forEach { account ->
            // 已经在会话中则不再重复邀请
            val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account)
            if (userInfo == null) {
                NimUIKit.getUserInfoProvider().getUserInfoAsync(
                    account,
                    object : SimpleCallback<SessionListBean> {
                        override fun onResult(success: Boolean, result: SessionListBean?, code: Int) {
                            if (success && result != null) {
                                val attendUser = SessionUserModel(result.imCode, result.name, result.avatar)
                                if (!memberIsInSession(result.imCode)) {
                                    Blog.d(TAG, "inviteMember async:${attendUser.number}")
                                    avCallSession.addUsersToSession(listOf(attendUser))
                                }
                            }
                        }
                    }
                )
            } else {
                val sessionListBean = userInfo as SessionListBean
                val attendUser = SessionUserModel(sessionListBean.imCode, sessionListBean.name, sessionListBean.avatar)
                if (!memberIsInSession(sessionListBean.imCode)) {
                    Blog.d(TAG, "inviteMember:${attendUser.number}")
                    avCallSession.addUsersToSession(listOf(attendUser))
                }
            }
        }
    }

    /**
     * Linear search of the session's user list by number; a null or empty list returns false.
     */
    private fun memberIsInSession(memberId: String): Boolean {
        if (avCallSession.userList.isNullOrEmpty()) return false
        avCallSession.userList.forEach {
            if (it.number == memberId) {
                return true
            }
        }
        return false
    }

    /**
     * Ends the current call on logout, but only if a session was created.
     */
    @Subscribe
    fun logout(logoutEvent: LogoutEvent) {
        if (::avCallSession.isInitialized) {
            avCallSession.endSession()
        }
    }

    /**
     * Events for the current session are ignored. For any other session the SDK is told the
     * current user is busy, and its callback hands over that session's extension. busySessionId
     * has to be set before sendResponderBusyMsg reads it.
     */
    @Subscribe
    fun updateUserBusyStatus(updateAVUserBusyStatusEvent: UpdateAVUserBusyStatusEvent) {
        if (::avCallSession.isInitialized) {
            if (updateAVUserBusyStatusEvent.sessionId == avCallSession.sessionId) {
                Blog.d(TAG, "要更新的会话就是当前的会话，过滤")
                return
            }
            avCallSession.updateUserBusyStatus(
                updateAVUserBusyStatusEvent.sessionId,
                currentUser.number
            ) {
                Blog.d(TAG, "updateUserBusyStatus: extension=$it")
                busySessionId = updateAVUserBusyStatusEvent.sessionId
                sendResponderBusyMsg(it)
            }
        }
    }

    @Subscribe
    override fun handleEnterChatEvent(enterChatEvent: EnterChatEvent) {
        // コールしている時は、EnterChatEventを無効にする
    }

}
