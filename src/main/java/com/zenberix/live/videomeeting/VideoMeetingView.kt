/*
 * Hosts one meeting screen: it inflates a layout holding a control bar, a video pager, a loading
 * overlay, a lock overlay and an administer panel, and ties them to a single Session. bindSession
 * stores the session, installs the session's load and administer hooks plus the MySensorManager
 * lock hook, shows the loading overlay, starts the load and asks for permissions; a successful
 * load then binds every child view and hides the overlay. Camera detach and reattach are paired
 * through the isAttachCamera flag, shared by the lock hook and the pause and resume handlers. The
 * host forwards key, permission-result, lifecycle and finish calls here and calls release at the
 * end.
 */
package com.zenberix.live.videomeeting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.zenberix.live.videomeeting.administer.AdministerView
import com.zenberix.live.videomeeting.base.BaseVideoMeetingView
import com.zenberix.live.videomeeting.callback.OnBusinessCallback
import com.zenberix.live.videomeeting.callback.Reason
import com.zenberix.live.videomeeting.callback.protectedcallback.OnPermissionCallback
import com.zenberix.live.videomeeting.callback.protectedcallback.OnViewPagerCallback
import com.zenberix.live.videomeeting.control.ControlView
import com.zenberix.live.videomeeting.loading.LoadingView
import com.zenberix.live.videomeeting.model.UserRole
import com.zenberix.live.videomeeting.model.UserState
import com.zenberix.live.videomeeting.sensor.MySensorManager
import com.zenberix.live.videomeeting.session.Session
import com.zenberix.live.videomeeting.session.SessionImpl
import com.zenberix.live.videomeeting.utils.LPAnimHelper
import com.zenberix.live.videomeeting.utils.PlayMediaUtil
import com.zenberix.live.videomeeting.videopager.GlobalVideoView
import com.zenberix.video_meeting.R

@SuppressLint("ViewConstructor")
class VideoMeetingView(context: Context, attrs: AttributeSet?) : BaseVideoMeetingView(context, attrs), OnViewPagerCallback {

    /**
     * Holds the first bound session only; every use casts it to SessionImpl, so any other Session
     * type throws ClassCastException.
     */
    private var session: Session? = null
    private lateinit var controlView: ControlView
    private lateinit var globalVideoView: GlobalVideoView
    private lateinit var loadingView: LoadingView
    private lateinit var administerView: AdministerView
    private var onBusinessCallback: OnBusinessCallback? = null
    private var sensorManager: MySensorManager? = null
    private lateinit var lockView: TextView
    /**
     * Set only when closeVideo actually detached a camera, so openVideo reattaches just what was
     * detached and then clears it; a camera the user had off stays off after unlock or resume.
     */
    private var isAttachCamera = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_meeting_view, this)
        initView()
    }

    /**
     * A video session whose own user is still waiting asks for the camera only when the mic check
     * returns true; any other session asks for the mic alone. A granted result reruns this method,
     * so the next request follows.
     */
    private fun checkSessionPermission() {
        if (session?.sessionType == Session.SessionType.VideoSession.type &&
            session?.mySelfModel?.status == UserState.Waiting.type) {
            if (checkAndRequestMicPermission()) {
                checkAndRequestCameraPermission()
            }
        } else {
            checkAndRequestMicPermission()
        }
    }

    /**
     * Does nothing when no camera is attached, leaving isAttachCamera unchanged.
     */
    private fun closeVideo() {
        session?.let {
            val sessionImpl = (it as SessionImpl)
            sessionImpl.getRecorder()?.apply {
                if (cameraAttached())   {
                    isAttachCamera = true
                    detachCamera()
                    val mySelfModel = it.mySelfModel
                    // The changed model is written back through setMySelfModel rather than only
                    // mutated in place.
                    mySelfModel.videoOn = false

                    sessionImpl.setMySelfModel(mySelfModel)
                }
            }
        }
    }

    private fun dismissLoading() {
        loadingView.visibility = View.GONE
    }

    /**
     * lock true sets FLAG_FULLSCREEN through the attributes and adds FLAG_LAYOUT_NO_LIMITS; lock
     * false masks FLAG_FULLSCREEN out with its inverse and clears the other flag.
     */
    private fun fullWindow(lock: Boolean, activity: Activity) {
        if (lock) {
            val params = activity.window.attributes
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            activity.window.attributes = params
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else {
            val params = activity.window.attributes
            params.flags = params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            activity.window.attributes = params
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }


    /**
     * Must run after this.session is set, since every cast here needs a non-null SessionImpl.
     */
    private fun initSessionListeners() {
        (session as SessionImpl).loadSuccess = ::loadViews
        (session as SessionImpl).loadFailed = ::showError
        (session as SessionImpl).onPermissionCallback = {
             object : OnPermissionCallback
             {
                 override fun checkAndRequestCameraPermission(): Boolean {
                     return this@VideoMeetingView.checkAndRequestCameraPermission()
                 }

                 override fun checkAndRequestMicPermission(): Boolean {
                     return this@VideoMeetingView.checkAndRequestMicPermission()
                 }

                 override fun checkCameraPermission(): Boolean {
                     return this@VideoMeetingView.checkCameraPermission()
                 }

                 override fun checkMicPermission(): Boolean {
                     return this@VideoMeetingView.checkMicPermission()
                 }

             }
        }
        // Locking turns the speaker off if it is on and detaches the camera; unlocking turns the
        // speaker back on only when the control bar still reports it enabled, so a speaker the
        // user had off stays off.
        sensorManager?.isLockScreen = {
            if (it) {
                // Both branches cast the context to Activity, so this view must be inflated with
                // an Activity context.
                fullWindow(true, context as Activity)
                lockView.visibility = View.VISIBLE
                session?.let { session ->
                    val sessionImpl = (session as SessionImpl)
                    sessionImpl.getDevice()?.apply {
                        if (isSpeaker()) {
                            sessionImpl.getDevice()?.enableSpeaker(false)
                        }
                    }
                }
                closeVideo()
            } else {
                fullWindow(false, context as Activity)
                lockView.visibility = View.GONE
                session?.let { session ->
                    if (controlView.getIsSpeakerEnable()) {
                        val sessionImpl = (session as SessionImpl)
                        sessionImpl.getDevice()?.apply {
                            if (!isSpeaker()) {
                                sessionImpl.getDevice()?.enableSpeaker(true)
                            }
                        }
                    }
                }
                // Reattaches only if the matching closeVideo detached a camera.
                openVideo()
            }
        }
        (session as SessionImpl).showAdministerCallback = {
            administerView.visibility = View.VISIBLE
            LPAnimHelper.rightEnterAnim(context, administerView)
            administerView.reLoad()
        }
    }

    private fun initView() {
        controlView = findViewById(R.id.meeting_control_fl)
        globalVideoView = findViewById(R.id.meeting_view_pager)
        loadingView = findViewById(R.id.meeting_loading_view)
        lockView = findViewById(R.id.lock_view)
        administerView = findViewById(R.id.meeting_administer)
        sensorManager = MySensorManager(context)
    }

    /**
     * Runs as the session's loadSuccess hook. The business callback is read at this moment, so
     * setOnBusinessCallback must be called before the load finishes or the control bar keeps the
     * old value.
     */
    @SuppressLint("CheckResult")
    private fun loadViews(session: Session) {
        controlView.bindSession(session)
        controlView.setOnBusinessCallback(onBusinessCallback)
        globalVideoView.bindSession(session)
        globalVideoView.setOnViewPagerCallback(this)
        administerView.bindSession(session)
        dismissLoading()
    }

    private fun notifyAVButton() {
        controlView.notifyAVButton()
    }

    private fun notifyOpenAudio() {
        globalVideoView.notifyOpenAudio()
        controlView.notifyOpenAudio()
    }

    private fun notifyOpenCamera() {
        globalVideoView.notifyOpenCamera()
        controlView.notifyOpenCamera()
    }

    /**
     * Counterpart of closeVideo: with isAttachCamera true it clears the flag, attaches the camera
     * and writes videoOn true back into the session model.
     */
    private fun openVideo() {
        session?.let {
            if (isAttachCamera) {
                isAttachCamera = false
                val sessionImpl = (it as SessionImpl)
                sessionImpl.getRecorder()?.attachCamera()

                val mySelfModel = it.mySelfModel
                mySelfModel.videoOn = true

                sessionImpl.setMySelfModel(mySelfModel)
            }
        }
    }

    /**
     * Runs as the loadFailed hook; posting to the main looper lets dismissLoading touch the view
     * from whatever thread reports the failure.
     */
    private fun showError(it: String) {
        Handler(Looper.getMainLooper()).post {
            dismissLoading()
        }
    }

    private fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    /**
     * Only one session is accepted per view. A second session is refused: its own id and own
     * number go into the busy update, and that second session, not the stored one, is ended.
     */
    fun bindSession(session: Session) {
        //如果已存在session则直接退出方法
        if (this.session != null) {
            //拒绝方
            (session as SessionImpl).apply {
                //推送忙线消息
                updateBusyStatus((session.sessionId), (session.mySelfModel.number))
            }
            // Ends with code 0 and the responder-busy reason.
            session.sessionEnd((0), Reason.CallEndTypeResponderBusy)

            return
        }

        // Order matters: listeners are installed before load so a fast success or failure finds
        // its hooks, and loading is shown before load so loadViews can hide it.
        this.session = session

        initSessionListeners()
        showLoading()
        (session as SessionImpl).load()
        checkSessionPermission()
    }

    /**
     * Returns false through the callback and animates the administer panel out while it is visible
     * during a session, so back closes the panel first; otherwise the host may finish.
     */
    fun finish(callback: (canFinish: Boolean) -> Unit) {
        if (administerView.visibility == View.VISIBLE
            && WzzbVideoMeetingSDK.isInSession) {
            callback.invoke(false)
            LPAnimHelper.rightExitAnim(context, administerView)
        } else {
            callback.invoke(true)
        }
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Any exception in the key handling reports the key as unhandled.
        return try {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    // A waiting participant can only stop the ring with either volume key; the
                    // return leaves onKeyDown at once and the volume is not changed.
                    if (session?.mySelfModel?.userRole == UserRole.Participant.type &&
                        session?.mySelfModel?.status == UserState.Waiting.type) {
                        PlayMediaUtil.stop()
                        return true
                    }
                    val audioManager =
                        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // While PlayMediaUtil is playing the ring stream is adjusted, otherwise the
                    // voice-call stream, with the system volume UI and a click.
                    audioManager.adjustStreamVolume(
                        if (PlayMediaUtil.isPlaying()) AudioManager.STREAM_RING else AudioManager.STREAM_VOICE_CALL,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND
                    )
                    true
                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    if (session?.mySelfModel?.userRole == UserRole.Participant.type &&
                        session?.mySelfModel?.status == UserState.Waiting.type) {
                        PlayMediaUtil.stop()
                        return true
                    }
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    audioManager.adjustStreamVolume(
                        if (PlayMediaUtil.isPlaying()) AudioManager.STREAM_RING else AudioManager.STREAM_VOICE_CALL,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND
                    )
                    true
                }
                else -> {
                    // Keys other than the volume keys keep default handling.
                    super.onKeyDown(keyCode, event)
                }
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Only an online user has the camera detached on pause and reattached on resume. Before a
     * session is bound (the call screen binds it once it has the callees' infos) neither has
     * anything to do.
     */
    override fun onPause() {
        super.onPause()
        if ((session as SessionImpl?)?.mySelfModel?.status == UserState.Online.type) {
            closeVideo()
        }
    }

    /**
     * The host activity must forward its permission results here.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            codePermissionCamera-> {
                // An empty result array, as on a cancelled request, is ignored; only the first
                // entry decides.
                if (grantResults.isEmpty()) return
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With no bound session a grant changes nothing in the UI.
                    session ?: return
                    notifyOpenCamera()
                    // Rerunning the session check moves on to the camera once the mic is granted.
                    checkSessionPermission()
                } else {
                    // On denial the settings dialog is offered and notifyAVButton has the control
                    // bar refresh its audio and video buttons.
                    showSystemSettingDialog(codePermissionCamera)

                    //恢复音频状态
                    notifyAVButton()
                }
            }

            codePermissionMic -> {
                if (grantResults.isEmpty()) return
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    session ?: return
                    notifyOpenAudio()
                    checkSessionPermission()
                } else {
                    showSystemSettingDialog(codePermissionMic)
                    notifyAVButton()
                }
            }

            codePremissionCameraMic -> {

            }
        }
    }

    override fun onResume() {
        super.onResume()
        if ((session as SessionImpl?)?.mySelfModel?.status == UserState.Online.type) {
            openVideo()
        }
    }

    /**
     * Called back by the video pager, registered as its OnViewPagerCallback in loadViews.
     */
    override fun showOrHideControlView() {
        controlView.showOrHideControlView()
    }

    /**
     * The isInitialized checks keep release from throwing for any lateinit view that was never
     * assigned.
     */
    fun release() {
        if (::controlView.isInitialized) {
            controlView.release()
        }
        if (::globalVideoView.isInitialized) {
            globalVideoView.release()
        }
        if (::administerView.isInitialized) {
            administerView.release()
        }
    }

    /**
     * Only takes effect for the control bar if set before loadViews runs.
     */
    fun setOnBusinessCallback(onBusinessCallback: OnBusinessCallback) {
        this.onBusinessCallback = onBusinessCallback
    }
}
