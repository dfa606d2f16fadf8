/*
 * Draws the call-control overlay and connects it to the meeting session. load registers callbacks
 * on SessionImpl, sets click handlers that update the user's own model, recorder and audio device,
 * and starts a wait-for-answer timer. State notifications from the session switch between the
 * outgoing-call, incoming-call and in-call layouts. When the state becomes Online, the wait timer
 * stops and a one-second timer starts, which keeps joinTime current. joinTime is passed to every
 * sessionEnd call, and initViews must run before load because all listeners touch the lateinit
 * views.
 */
package com.zenberix.live.videomeeting.control

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zenberix.live.infs.log.ZenbeRixLog
import com.zenberix.live.videomeeting.base.BaseView
import com.zenberix.live.videomeeting.callback.OnBusinessCallback
import com.zenberix.live.videomeeting.callback.Reason
import com.zenberix.live.videomeeting.model.UserRole
import com.zenberix.live.videomeeting.model.UserState
import com.zenberix.live.videomeeting.session.Session
import com.zenberix.live.videomeeting.session.SessionImpl
import com.zenberix.live.videomeeting.utils.GildeUtil
import com.zenberix.live.videomeeting.utils.TimeUtils
import com.zenberix.video_meeting.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Overrides BaseView's layout and lifecycle hooks; every use of session below goes through the
 * SessionImpl cast, so the session supplied to this view must be a SessionImpl or the casts throw.
 */
internal class ControlView : BaseView {

    private val TAG = ControlView::class.java.simpleName
    /**
     * Set to false while the session's speakerCallback reports true. In that state a speaker click
     * only shows a toast, and notifyOnlineState routes audio to the earpiece instead of choosing
     * by session type.
     */
    private var canClickSpeaker = true
    private lateinit var nameTV: TextView
    private lateinit var avatarIV: AppCompatImageView
    private lateinit var textInfo: TextView
    private lateinit var textTime: TextView
    private lateinit var meetingToast: TextView
    /**
     * Elapsed-call timer, started on each Online notification and disposed in release.
     */
    private var sessionTimer: Disposable? = null
    /**
     * Started once in load; disposed when the state becomes Online or in release, whichever comes
     * first.
     */
    private var waitingAnswerTimer: Disposable? = null
    /**
     * Kept as one instance so removeCallbacks in sessionToast can cancel the pending hide posted
     * for an earlier message.
     */
    private var runnable: Runnable? = null
    /**
     * Selected means muted. clickMute detaches the mic when the button is unselected and then
     * selects it, and notifyOpenAudio clears the selection when audio is turned on.
     */
    internal lateinit var muteIV: AppCompatImageView
    /**
     * Selected means the camera is on, the opposite sense of muteIV: clickCamera detaches the
     * camera when this is selected.
     */
    internal lateinit var cameraIV: AppCompatImageView
    private lateinit var switchCameraIV: AppCompatImageView
    private lateinit var speaker: AppCompatImageView
    private lateinit var senderHangUp: AppCompatImageView
    private lateinit var memberManagement: AppCompatImageView
    private lateinit var minimizeIV: AppCompatImageView
    private lateinit var constraintLayoutBottomSender: ConstraintLayout
    private lateinit var answerHangUpIV: AppCompatImageView
    private lateinit var videoOrAudioAnswer: AppCompatImageView
    private lateinit var audioAnswer: AppCompatImageView
    private lateinit var audioAnswerTV: TextView
    private lateinit var constraintLayoutTop: ConstraintLayout
    private lateinit var constraintLayoutBottomAnswer: ConstraintLayout


    /**
     * Holds the last value emitted by sessionTimer, so it stays 0 until the first tick one second
     * after Online. The session reads it through sessionJoinTime, and it is passed to sessionEnd.
     */
    private var joinTime = 0L
    private var onBusinessCallback: OnBusinessCallback? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun getLayoutId(): Int = R.layout.meeting_view_control

    override fun initViews() {
        constraintLayoutTop = findViewById(R.id.meeting_control_top_cl)
        muteIV = findViewById(R.id.meeting_control_bottom_sender_mute)
        cameraIV = findViewById(R.id.meeting_control_bottom_sender_camera)
        senderHangUp = findViewById(R.id.meeting_control_bottom_sender_hang_up)
        memberManagement = findViewById(R.id.meeting_control_bottom_sender_member_management)
        speaker = findViewById(R.id.meeting_control_bottom_sender_speaker)
        constraintLayoutBottomAnswer = findViewById(R.id.meeting_control_bottom_answer_cl)
        answerHangUpIV = findViewById(R.id.meeting_control_bottom_answer_hang_up)
        videoOrAudioAnswer = findViewById(R.id.meeting_control_bottom_answer_video_answer)
        audioAnswer = findViewById(R.id.meeting_control_bottom_answer_audio_answer)
        audioAnswerTV = findViewById(R.id.meeting_control_bottom_change_to_audio)
        constraintLayoutBottomSender = findViewById(R.id.meeting_control_bottom_sender_cl)
        minimizeIV = findViewById(R.id.meeting_control_top_min)
        nameTV = findViewById(R.id.meeting_control_top_name)
        avatarIV = findViewById(R.id.meeting_control_top_avatar)
        textInfo = findViewById(R.id.meeting_control_top_text)
        textTime = findViewById(R.id.meeting_control_top_time)
        switchCameraIV = findViewById(R.id.meeting_control_top_switch_camera)
        meetingToast = findViewById(R.id.meeting_toast)
        // Created only after meetingToast is bound, because the lambda hides that view.
        runnable = Runnable { meetingToast.visibility = View.GONE }
    }


    /**
     * initListener must run before the timer starts, so that toasts and sessionEnd go through the
     * callbacks registered here.
     */
    override fun load() {
        initListener()
        initWaitingAnswerTimer()
    }

    override fun reLoad() {

    }

    fun setOnBusinessCallback(onBusinessCallback: OnBusinessCallback?) {
        this.onBusinessCallback = onBusinessCallback
    }

    /**
     * Only turns indicators off when a permission is missing; it never turns them on, so a granted
     * permission leaves both buttons as they were.
     */
    fun notifyAVButton() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraIV.isSelected = false
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            muteIV.isSelected = true
        }
    }

    /**
     * Updates the model and the button only; the mic itself is not attached here, unlike the
     * unmute path in clickMute.
     */
    fun notifyOpenAudio() {
        val mySelfModel = session.mySelfModel
        mySelfModel.audioOn = true
        (session as SessionImpl).setMySelfModel(mySelfModel)
        muteIV.isSelected = false
    }

    /**
     * Marks video on and selects the camera button without attaching the camera.
     */
    fun notifyOpenCamera() {
        val mySelfModel = session.mySelfModel
        mySelfModel.videoOn = true
        (session as SessionImpl).setMySelfModel(mySelfModel)
        cameraIV.isSelected = true
    }

    /**
     * Each assignment replaces whatever callback SessionImpl held before. sessionJoinTime is a
     * lambda, so the session reads the live joinTime rather than a copy. restoreOnLineCallback
     * runs the answer path with the session's own type and forces the top bar visible.
     * endSessionCallback repeats the senderHangUp logic for ends started from the session side.
     */
    private fun initListener() {
        (session as SessionImpl).meetingToastCallback = { string, isShow ->
            sessionToast(string, isShow)
        }
        (session as SessionImpl).myStateCallback = {
            sessionStatusNotify(it)
        }

        (session as SessionImpl).sessionJoinTime = {
            joinTime
        }

        (session as SessionImpl).restoreOnLineCallback = {
            (session as SessionImpl).clickAnswerCallback?.let { callback ->
                callback(session.sessionType)
            }

            constraintLayoutBottomSender.visibility = View.VISIBLE
            constraintLayoutBottomAnswer.visibility = View.GONE
            constraintLayoutTop.visibility = View.VISIBLE
            (session as SessionImpl).sessionStart()
            (session as SessionImpl).meetingToastCallback?.invoke("已接通", true)
        }

        (session as SessionImpl).endSessionCallback = {
            (session as SessionImpl).removeMySelfModel()
            if (session.userRole == UserRole.Speaker.type &&
                    session.mySelfModel.status == UserState.Waiting.type) {
                (session as SessionImpl).sessionEnd(joinTime, Reason.CallEndTypeSponsorCancel)
                (session as SessionImpl).meetingToastCallback?.invoke("已取消呼叫", session.isWhisperSession)
            } else {
                (session as SessionImpl).sessionEnd(joinTime, Reason.CallEndTypeActiveHanup)
                (session as SessionImpl).meetingToastCallback?.invoke("通话结束", session.isWhisperSession)
            }
        }

        (session as SessionImpl).controlVideoCallback = { }
        (session as SessionImpl).controlAudioCallback = { }

        // The log prints the state the button is about to move to, not its current state.
        muteIV.setOnIntervalClickListener(500) {
            ZenbeRixLog.d(TAG, "click mute" + !muteIV.isSelected)
            clickMute()
        }

        (session as SessionImpl).speakerCallback = {
            if (it || !canClickSpeaker) {
                // This runs when a headset is reported (it = true), or when one is reported gone
                // after canClickSpeaker was cleared. For example, a true report makes the flag
                // false; a later false report syncs the button and sets the flag back to true. A
                // false report while the flag is already true is ignored.
                speaker.isSelected = (session as SessionImpl).getDevice()!!.isSpeaker()
                canClickSpeaker = !it
            }
        }

        // Rejected with a toast while canClickSpeaker is false, so the user cannot switch routing
        // while that condition holds.
        speaker.setOnIntervalClickListener {
            if (!canClickSpeaker) {
                (session as SessionImpl).meetingToastCallback?.invoke("耳机连接中, 无法点击", true)
                return@setOnIntervalClickListener
            }
            ZenbeRixLog.d(TAG, "click speaker" + !speaker.isSelected)
            // An unselected button means audio is on the earpiece, so a click turns the
            // speakerphone on; a selected button turns it off.
            if (!speaker.isSelected) {
                (session as SessionImpl).getDevice()!!.enableSpeaker(true)
                (session as SessionImpl).meetingToastCallback?.invoke("声音将通过扬声器播放", true)
            } else {
                (session as SessionImpl).getDevice()!!.enableSpeaker(false)
                (session as SessionImpl).meetingToastCallback?.invoke("声音将通过听筒播放", true)
            }
            // Toggled only after the device call, so the button follows the routing just applied.
            speaker.isSelected = !speaker.isSelected
        }

        cameraIV.setOnIntervalClickListener(500) {
            ZenbeRixLog.d(TAG, "click camera" + !cameraIV.isSelected)
            clickCamera()
        }

        // A caller whose own status is still Waiting ends the call with the sponsor-cancel reason.
        // Every other case, including a callee in a call, ends with the active-hang-up reason.
        // Both branches pass joinTime.
        senderHangUp.setOnClickListener {
            ZenbeRixLog.d(TAG, "click senderHangUp")
            (session as SessionImpl).removeMySelfModel()
            if (session.userRole == UserRole.Speaker.type &&
                    session.mySelfModel.status == UserState.Waiting.type) {
                (session as SessionImpl).sessionEnd(joinTime, Reason.CallEndTypeSponsorCancel)
                (session as SessionImpl).meetingToastCallback?.invoke("已取消呼叫", session.isWhisperSession)
            } else {
                (session as SessionImpl).sessionEnd(joinTime, Reason.CallEndTypeActiveHanup)
                (session as SessionImpl).meetingToastCallback?.invoke("通话结束", session.isWhisperSession)
            }
        }

        // The session-level callback runs first, then the host's business callback; either may be
        // null.
        memberManagement.setOnClickListener {
            (session as SessionImpl).showAdministerCallback?.let {
                it()
            }
            onBusinessCallback?.onClickMemberManagement()
        }

        // Posts the refusal toast before sessionEnd and always uses the responder-refuse reason,
        // whatever the session type.
        answerHangUpIV.setOnClickListener {
            ZenbeRixLog.d(TAG, "click answerHangUpIV")
            (session as SessionImpl).removeMySelfModel()
            (session as SessionImpl).meetingToastCallback?.invoke("已拒绝，通话结束", session.isWhisperSession)
            (session as SessionImpl).sessionEnd(joinTime, Reason.CallEndTypeResponderRefuse)
        }

        // In a video session, the answer type depends on how many users already have video. If 6
        // or more do, the call is answered as audio with a toast; with 5, it is answered as video.
        // Audio sessions always answer with their own type. The top bar is not touched here.
        videoOrAudioAnswer.setOnClickListener {
            ZenbeRixLog.d(TAG, "click videoOrAudioAnswer")
            if (session.sessionType == Session.SessionType.VideoSession.type) {
                if ((session as SessionImpl).getOpenVideoUserNumber() >= 6) {
                    sessionToast("只允许6人同时开启摄像头", true)
                    (session as SessionImpl).clickAnswerCallback?.let {
                        it(Session.SessionType.AudioSession.type)
                    }
                } else {
                    (session as SessionImpl).clickAnswerCallback?.let {
                        it(session.sessionType)
                    }
                }
            } else {
                (session as SessionImpl).clickAnswerCallback?.let {
                    it(session.sessionType)
                }
            }
            constraintLayoutBottomSender.visibility = View.VISIBLE
            constraintLayoutBottomAnswer.visibility = View.GONE

            (session as SessionImpl).sessionStart()
            (session as SessionImpl).meetingToastCallback?.invoke("已接通", true)
        }

        // Always answers as audio, even in a video session.
        audioAnswer.setOnClickListener {
            ZenbeRixLog.d(TAG, "click audioAnswer")
            (session as SessionImpl).clickAnswerCallback?.let {
                it(Session.SessionType.AudioSession.type)
            }
            constraintLayoutBottomSender.visibility = View.VISIBLE
            constraintLayoutBottomAnswer.visibility = View.GONE

            // Any camera attached during ringing is detached so the call goes out without video.
            if ((session as SessionImpl).getRecorder()!!.cameraAttached()) {
                (session as SessionImpl).getRecorder()!!.detachCamera()
            }
            (session as SessionImpl).sessionStart()
            (session as SessionImpl).meetingToastCallback?.invoke("已接通", true)
        }

        // Hands the session id and current user list to the host so it can show a minimised form
        // of the call.
        minimizeIV.setOnClickListener {
            ZenbeRixLog.d(TAG, "click minimizeIV")
            onBusinessCallback?.onClickMinimize(session.sessionId, session.userList)
        }

        // Flips between cameras through the recorder; this button is shown only while video is on.
        switchCameraIV.setOnClickListener {
            ZenbeRixLog.d(TAG, "click switchCameraIV")
            (session as SessionImpl).getRecorder()!!.switchCamera()
        }
    }

    /**
     * Nothing happens unless the permission callback exists and returns true. A null callback or
     * null host evaluates to false, leaving the mic, the model and the button unchanged.
     */
    internal fun clickMute() {
        val isHasCheckAndRequestPermission = (session as SessionImpl).onPermissionCallback?.invoke()?.checkAndRequestMicPermission()
                ?: false
        if (isHasCheckAndRequestPermission) {
            // When muting, the mic is detached before the model changes. When unmuting, the model
            // is updated before the mic is attached.
            if (!muteIV.isSelected) {
                (session as SessionImpl).getRecorder()!!.detachMic()
                val mySelfModel = session.mySelfModel
                mySelfModel.audioOn = false
                (session as SessionImpl).setMySelfModel(mySelfModel)
                (session as SessionImpl).meetingToastCallback?.invoke("麦克风已关闭", true)
            } else {
                val mySelfModel = session.mySelfModel
                mySelfModel.audioOn = true
                (session as SessionImpl).setMySelfModel(mySelfModel)
                (session as SessionImpl).getRecorder()!!.attachMic()
                (session as SessionImpl).meetingToastCallback?.invoke("麦克风已开启", true)
            }
            // Toggled after either branch, so the button always ends in the opposite state of
            // where it started.
            muteIV.isSelected = !muteIV.isSelected
        }
    }

    /**
     * Permission is checked first, as in clickMute; if it is not granted the click is ignored and
     * the button keeps its state.
     */
    internal fun clickCamera() {
        val isHasCheckAndRequestPermission =
                (session as SessionImpl).onPermissionCallback?.invoke()?.checkAndRequestCameraPermission()
                        ?: false
        if (isHasCheckAndRequestPermission) {
            if (cameraIV.isSelected) {
                (session as SessionImpl).getRecorder()!!.detachCamera()
                val mySelfModel = session.mySelfModel
                mySelfModel.videoOn = false
                (session as SessionImpl).setMySelfModel(mySelfModel)
                switchCameraIV.visibility = View.GONE
                (session as SessionImpl).meetingToastCallback?.invoke("摄像头已关闭", true)
            } else {
                // A limit of 6 simultaneous cameras applies: with 6 already open the request is
                // refused. The early return skips the toggle, so the button stays off.
                if ((session as SessionImpl).getOpenVideoUserNumber() >= 6) {
                    sessionToast("只允许6人同时开启摄像头", true)
                    return
                }
                val mySelfModel = session.mySelfModel
                mySelfModel.videoOn = true
                (session as SessionImpl).setMySelfModel(mySelfModel)
                // The camera is attached only if it is not already attached and this user is
                // Online. While still Waiting, only the model and button change, and the camera
                // follows later.
                if (!(session as SessionImpl).getRecorder()!!.cameraAttached()) {
                    if ((session as SessionImpl).mySelfModel.status == UserState.Online.type) {
                        (session as SessionImpl).getRecorder()!!.attachCamera()
                    }
                }
                // The switch button is shown whenever video turns on, even if attaching was
                // deferred.
                switchCameraIV.visibility = View.VISIBLE
                (session as SessionImpl).meetingToastCallback?.invoke("摄像头已开启", true)
            }
            cameraIV.isSelected = !cameraIV.isSelected
        }
    }

    private fun initSessionTimer() {
        textTime.visibility = View.VISIBLE
        // interval emits 0 after the first second, so the display starts at 0 one second in. Each
        // Online notification replaces the previous subscription here.
        sessionTimer?.dispose()
        sessionTimer = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Each tick stores the elapsed seconds, for example 75 after 75 ticks, for
                    // sessionJoinTime and sessionEnd.
                    joinTime = it
                    // The hour flag turns on at 3600: 3599 passes false and 3600 passes true to
                    // TimeUtils.sec2Time.
                    val isHour = it >= 3600
                    textTime.text = TimeUtils.sec2Time(it, isHour)
                }
    }

    /**
     * Ticks every 30 seconds: value 0 arrives at 30 s and value 1 at 60 s. Later values match no
     * branch, so the timer keeps running harmlessly until disposed by notifyOnlineState or
     * release.
     */
    private fun initWaitingAnswerTimer() {
        waitingAnswerTimer = Observable.interval(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    when (it) {
                        // At 30 s only the caller gets a toast; a callee sees nothing.
                        0L -> {
                            if (session.userRole == UserRole.Speaker.type) {
                                (session as SessionImpl).meetingToastCallback?.invoke("对方可能暂时无法接听，建议稍后重试", session.isWhisperSession)
                            }
                        }
                        // At 60 s the call ends for both roles. joinTime is normally still 0 here,
                        // because sessionTimer starts only on Online, which would have disposed
                        // this timer.
                        1L -> {
                            ZenbeRixLog.d(TAG, "initWaitingAnswerTimer")
                            if (session.userRole == UserRole.Speaker.type) {
                                (session as SessionImpl).meetingToastCallback?.invoke("对方未接听，请稍后重试", session.isWhisperSession)
                            }
                            if (session.userRole == UserRole.Speaker.type) {
                                (session as SessionImpl).sessionEnd(joinTime, Reason.CallEndTypeSponsorTimeout)
                            } else {
                                // For a callee, the model is marked TimeOut with audio and video
                                // off before sessionEnd, so the session ends with the final state
                                // already stored.
                                val mySelfModel = session.mySelfModel
                                mySelfModel.status = UserState.TimeOut.type
                                mySelfModel.audioOn = false
                                mySelfModel.videoOn = false
                                (session as SessionImpl).setMySelfModel(mySelfModel)
                                (session as SessionImpl).sessionEnd(joinTime, Reason.CallEndTypeResponderTimeout)
                            }
                        }
                    }
                }
    }

    private fun notifyTimeOutState() {

    }

    private fun notifyBusyState() {

    }

    /**
     * Disposing the wait timer first stops the 60-second timeout from ending an answered call.
     */
    private fun notifyOnlineState() {
        waitingAnswerTimer?.dispose()
        cameraIV.isSelected = session.mySelfModel.videoOn
        // With speaker clicks allowed, video sessions default to the speakerphone and audio
        // sessions to the earpiece. Otherwise the earpiece is forced and the button cleared.
        if (canClickSpeaker) {
            (session as SessionImpl).getDevice()?.enableSpeaker(session.sessionType == Session.SessionType.VideoSession.type)
            speaker.isSelected = session.sessionType == Session.SessionType.VideoSession.type
        } else {
            (session as SessionImpl).getDevice()?.enableSpeaker(false)
            speaker.isSelected = false
        }
        // The switch-camera button is only made visible here, never hidden.
        if (session.mySelfModel.videoOn) {
            switchCameraIV.visibility = View.VISIBLE
        }
        // The caller details are hidden once the call is connected.
        nameTV.visibility = View.GONE
        textInfo.visibility = View.GONE
        avatarIV.visibility = View.GONE
    }

    /**
     * Builds the ringing layout, first by role and then by whether the user list holds exactly two
     * people (a one-to-one call) or more. The caller keeps the sender bar; everyone else gets the
     * answer bar.
     */
    private fun notifyWaitingState() {
        if (session.userRole == UserRole.Speaker.type) {
            val list = session.userList
            if (list.size == 2) {
                if (session.sessionType == Session.SessionType.VideoSession.type) {
                    for (i in 0 until list.size) {
                        // In a two-person list, the entry whose number differs from the user's own
                        // number is the other party.
                        if (list[i].number != session.mySelfModel.number) {
                            nameTV.text = list[i].name
                            textInfo.text = "正在呼叫中..."
                            // A null avatar is passed as an empty string rather than skipped.
                            GildeUtil.loadImage(context, list[i].avatar ?: "", avatarIV)
                            switchCameraIV.visibility = View.GONE
                            textTime.visibility = View.GONE

                            // Only the indicators are preset here; the actual routing and camera
                            // are applied later in notifyOnlineState and the click handlers.
                            speaker.isSelected = true
                            cameraIV.isSelected = true
                        }
                    }
                } else {
                    nameTV.visibility = View.GONE
                    textInfo.visibility = View.GONE
                    switchCameraIV.visibility = View.GONE
                    textTime.visibility = View.GONE

                    speaker.isSelected = false
                    cameraIV.isSelected = false
                }

            } else {
                // With more than two users there is no single peer to show, so the name and text
                // are hidden. The switch-camera button follows the session type.
                nameTV.visibility = View.GONE
                textInfo.visibility = View.GONE
                textTime.visibility = View.GONE
                if (session.sessionType == Session.SessionType.VideoSession.type) {
                    speaker.isSelected = true
                    cameraIV.isSelected = true

                    switchCameraIV.visibility = View.VISIBLE
                } else {
                    speaker.isSelected = false
                    cameraIV.isSelected = false

                    switchCameraIV.visibility = View.GONE
                }
            }
            constraintLayoutTop.visibility = View.VISIBLE
            constraintLayoutBottomSender.visibility = View.VISIBLE
            constraintLayoutBottomAnswer.visibility = View.GONE
        } else {
            val list = session.userList
            if (list.size == 2) {
                if (session.sessionType == Session.SessionType.VideoSession.type) {
                    for (i in 0 until list.size) {
                        // The callee shows whichever list entry has the Speaker role, the same
                        // role that gets the caller's toasts and timeouts.
                        if (list[i].userRole == UserRole.Speaker.type) {
                            nameTV.text = list[i].name
                            textInfo.text = "邀请你视频通话"
                            GildeUtil.loadImage(context, list[i].avatar ?: "", avatarIV)
                            switchCameraIV.visibility = View.GONE
                            textTime.visibility = View.GONE
                        }
                    }

                    audioAnswer.visibility = View.VISIBLE
                    audioAnswerTV.visibility = View.VISIBLE
                    // The image reflects the session type. The click handler decides the answer
                    // type from sessionType and the camera count, not from this image.
                    videoOrAudioAnswer.setImageResource(R.drawable.meeting_control_video_answer)
                } else {
                    nameTV.visibility = View.GONE
                    textInfo.visibility = View.GONE
                    switchCameraIV.visibility = View.GONE
                    textTime.visibility = View.GONE

                    speaker.isSelected = false
                    audioAnswer.visibility = View.GONE
                    audioAnswerTV.visibility = View.GONE
                    videoOrAudioAnswer.setImageResource(R.drawable.meeting_control_audio_answer)
                }
            } else {

                // Group callees get the same answer-button choice as one-to-one callees, but no
                // caller details.
                if (session.sessionType == Session.SessionType.VideoSession.type) {
                    audioAnswer.visibility = View.VISIBLE
                    audioAnswerTV.visibility = View.VISIBLE
                    videoOrAudioAnswer.setImageResource(R.drawable.meeting_control_video_answer)
                } else {
                    audioAnswer.visibility = View.GONE
                    audioAnswerTV.visibility = View.GONE
                    videoOrAudioAnswer.setImageResource(R.drawable.meeting_control_audio_answer)
                }
                nameTV.visibility = View.GONE
                textInfo.visibility = View.GONE
                switchCameraIV.visibility = View.GONE
                textTime.visibility = View.GONE

                speaker.isSelected = false
            }
            constraintLayoutTop.visibility = View.VISIBLE
            constraintLayoutBottomSender.visibility = View.GONE
            constraintLayoutBottomAnswer.visibility = View.VISIBLE
        }
    }

    /**
     * Online both redraws the layout and restarts the elapsed timer, so a repeated Online
     * notification resets joinTime's count. States with no branch fall through without effect.
     */
    private fun sessionStatusNotify(status: Int) {
        when (status) {
            UserState.Waiting.type -> {
                notifyWaitingState()
            }
            UserState.Online.type -> {
                notifyOnlineState()
                initSessionTimer()
            }
            UserState.Busy.type -> {
                notifyBusyState()
            }
            UserState.TimeOut.type -> {
                notifyTimeOutState()
            }
            UserState.Offline.type -> {
                return
            }
        }
    }

    /**
     * The top bar's visibility decides the direction of the toggle for all three bars.
     */
    fun showOrHideControlView() {
        if (constraintLayoutTop.visibility == View.VISIBLE) {
            hideControl()
        } else {
            showControl()
        }
    }

    /**
     * Hides the answer bar too, so an incoming-call layout can be hidden by a tap.
     */
    fun hideControl() {
        constraintLayoutTop.visibility = View.GONE
        constraintLayoutBottomSender.visibility = View.GONE
        constraintLayoutBottomAnswer.visibility = View.GONE
    }

    /**
     * Only the top and sender bars are restored; the answer bar stays hidden after a hide and
     * show.
     */
    private fun showControl() {
        constraintLayoutTop.visibility = View.VISIBLE
        constraintLayoutBottomSender.visibility = View.VISIBLE
    }

    /**
     * Messages with isShow false are dropped without display or log. Each new message cancels the
     * pending hide, so it gets the full 5 seconds: a message at 0 s followed by one at 3 s hides
     * at 8 s.
     */
    private fun sessionToast(msg: String, isShow: Boolean) {
        if (isShow) {
            meetingToast.removeCallbacks(runnable)
            meetingToast.text = msg
            meetingToast.visibility = View.VISIBLE
            meetingToast.postDelayed(runnable, 5000)
            ZenbeRixLog.d(TAG, msg)
        }
    }

    /**
     * Reports the button state, which tracks the speakerphone routing set by the click handler and
     * notifyOnlineState.
     */
    fun getIsSpeakerEnable(): Boolean = speaker.isSelected

    /**
     * Both fields are nullable, so this is a no-op for timers that never started.
     */
    override fun release() {
        sessionTimer?.dispose()
        waitingAnswerTimer?.dispose()
    }

}
