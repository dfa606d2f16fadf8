/*
 * A FrameLayout tile that inflates the meeting video layout and shows one participant, either as a
 * large single view when the item is active or as a grid cell with name, avatar, mic level and
 * call-status overlays. notifyMeetingVideo is the main entry: it reads the passed item's user
 * model together with the local user, invite target, session type and list size from
 * onMeetingItemCallback, then sets visibility on the render surface, mask, avatars and texts.
 * notifyVolumeChange reads the meetingItem property instead of a passed item. The busy-timeout
 * Handler and the waiting animation are kept in fields so later updates can cancel them.
 */
package com.zenberix.live.videomeeting.videopager

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiahulian.live.ui.study.videopager.pager.MeetingItem
import com.zenberix.live.infs.av.view.PlayerView
import com.zenberix.live.videomeeting.callback.protectedcallback.OnMeetingItemCallback
import com.zenberix.live.videomeeting.model.UserRole
import com.zenberix.live.videomeeting.model.UserState
import com.zenberix.live.videomeeting.session.Session
import com.zenberix.live.videomeeting.utils.GildeUtil
import com.zenberix.live.videomeeting.utils.IntervalClickListener
import com.zenberix.video_meeting.R

/**
 * The view has no (Context, AttributeSet) constructor, so it can only be built in code, never
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
class VideoItemView constructor(context: Context, val renderMode: RenderMode,var onMeetingItemCallback: OnMeetingItemCallback,var meetingItem: MeetingItem) :
    FrameLayout(context),
    IntervalClickListener {
    /**
     * Holds the latest waiting animation so the TimeOut, Busy, Offline and default branches can
     * cancel it; null until the first non-speaker Waiting update.
     */
    private var waitingAnimation: TranslateAnimation? = null
    /**
     * Replaced on every Busy update and cleared at the start of each notifyMeetingVideo, so a
     * pending 3-second callback cannot overwrite a newer state.
     */
    private var busyHandler: Handler? = null
    private var isFull = false
    internal lateinit var renderView : PlayerView
    private lateinit var maskView: View
    private lateinit var name1vnTV: TextView
    private lateinit var avatar1vnIV: AppCompatImageView
    private lateinit var avatarmask1vnIV: AppCompatImageView
    private lateinit var avatarStatus1vnIV: AppCompatImageView
    private lateinit var micIV: AppCompatImageView
    private lateinit var busyToastTV: TextView
    private lateinit var constraintLayout1vn: ConstraintLayout
    private lateinit var constraintLayout1v1: ConstraintLayout
    private lateinit var name1v1TV: TextView
    private lateinit var avatar1v1IV: AppCompatImageView
    private lateinit var callInfoTV: TextView

    /**
     * Inflating with this as root attaches the layout's children here, which lets initView find
     * them; initView must run before initListener because the listener needs avatarmask1vnIV
     * assigned.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_meeting_video_view, this)

        initView()
        initListener()


    }

    private fun initListener() {
        // The click reads the meetingItem property at click time. The mask is only visible in the
        // TimeOut, Offline, delayed Busy and non-speaker Waiting states, so taps come from those
        // overlays.
        avatarmask1vnIV.setOnIntervalClickListener(500L) {
            onMeetingItemCallback.reInviteUser(meetingItem.userModel)
        }
    }

    private fun initView() {
        renderView = findViewById(R.id.meeting_video_render_view)
        maskView = findViewById(R.id.meeting_video_mask_view)
        constraintLayout1vn = findViewById(R.id.meeting_video_view_cl_1vn)
        name1vnTV = findViewById(R.id.meeting_video_view_1vn_name)
        avatar1vnIV = findViewById(R.id.meeting_video_view_1vn_aratar)
        avatarmask1vnIV = findViewById(R.id.meeting_video_view_1vn_aratar_mask)
        avatarStatus1vnIV = findViewById(R.id.meeting_video_view_1vn_aratar_status)
        micIV = findViewById(R.id.meeting_video_view_mic)
        busyToastTV = findViewById(R.id.meeting_video_view_1vn_busy_toast)
        constraintLayout1v1 = findViewById(R.id.meeting_video_view_cl_1v1)
        name1v1TV = findViewById(R.id.meeting_video_view_1v1_name)
        avatar1v1IV = findViewById(R.id.meeting_video_view_1v1_aratar)
        callInfoTV = findViewById(R.id.meeting_video_view_1v1_text)
    }

    /**
     * Gives public access to the player surface, whose property is only internal.
     */
    fun getRenderView(): PlayerView {
        return renderView
    }


    /**
     * 响应视频item变化
     */
    fun notifyMeetingVideo(meetingItem: MeetingItem) {
        // Cancels any pending busy callback and hides the toast first, so each update starts from
        // a clean busy state.
        busyHandler?.removeCallbacksAndMessages(null)
        busyToastTV.visibility = GONE
        // Active items use the 1v1 layout; all others use the grid-cell layout.
        if (meetingItem.isActive) {
            constraintLayout1v1.visibility = VISIBLE
            constraintLayout1vn.visibility = GONE
            name1v1TV.text = meetingItem.userModel.name
            if (meetingItem.userModel.videoOn) {
                renderView.visibility = VISIBLE
                // With video on, the mask covers the stream while that user is still Waiting.
                if (meetingItem.userModel.status == UserState.Waiting.type) {
                    maskView.visibility = VISIBLE
                } else {
                    maskView.visibility = GONE
                }
                avatar1v1IV.visibility = GONE
                name1v1TV.visibility = GONE
            } else {
                renderView.visibility = GONE
                maskView.visibility = GONE
                avatar1v1IV.visibility = VISIBLE
                name1v1TV.visibility = VISIBLE
                GildeUtil.loadImage(context, meetingItem.userModel.avatar ?: "", avatar1v1IV)

            }
            // Runs after the video branch so it overrides it. When the local user is a Waiting
            // participant and this tile is a speaker or the user whose number equals
            // inviteUserNumber, the avatar replaces any video.
            if (onMeetingItemCallback.mySelfUserModel.status == UserState.Waiting.type && (meetingItem.userModel.userRole == UserRole.Speaker.type || onMeetingItemCallback.inviteUserNumber == meetingItem.userModel.number) && onMeetingItemCallback.mySelfUserModel.userRole == UserRole.Participant.type) {
                renderView.visibility = GONE
                maskView.visibility = GONE
                avatar1v1IV.visibility = VISIBLE
                name1v1TV.visibility = VISIBLE
                GildeUtil.loadImage(context, meetingItem.userModel.avatar ?: "", avatar1v1IV, 8)

            }
            // A speaker sees the calling text; anyone else sees a video or voice invitation chosen
            // by session type.
            if (meetingItem.userModel.status == UserState.Waiting.type) {
                callInfoTV.visibility = VISIBLE
                if (onMeetingItemCallback.mySelfUserModel.userRole == UserRole.Speaker.type) {
                    callInfoTV.text = "正在呼叫中..."
                } else if (onMeetingItemCallback.sessionType == Session.SessionType.VideoSession.type) {
                    callInfoTV.text = "邀请你进行视频通话"
                } else {
                    callInfoTV.text = "邀请你进行语音通话"
                }
            } else {
                callInfoTV.visibility = GONE
            }
            // For example, a Waiting user with video on in a two-user list shows no call text,
            // even though the branch above made it visible.
            if (meetingItem.userModel.videoOn && onMeetingItemCallback.userListSize==2){
                callInfoTV.visibility = GONE
            }

        } else {
            constraintLayout1v1.visibility = GONE
            constraintLayout1vn.visibility = VISIBLE
            // The local user gets a fixed label instead of their name; a null name becomes empty.
            var name = if (meetingItem.userModel.number == onMeetingItemCallback.mySelfUserModel.number) "我" else meetingItem.userModel.name ?: ""
            // The host suffix is added only while the speaker is Online or Waiting.
            if (meetingItem.userModel.userRole == UserRole.Speaker.type && (meetingItem.userModel.status == UserState.Online.type || meetingItem.userModel.status == UserState.Waiting.type)) {
                name += "(主持人)"
            }
            maskView.visibility = GONE
            name1vnTV.text = name
            if (meetingItem.userModel.videoOn) {
                renderView.visibility = VISIBLE
                avatar1vnIV.visibility = GONE
            } else {
                renderView.visibility = GONE
                avatar1vnIV.visibility = VISIBLE
                GildeUtil.loadImage(context, meetingItem.userModel.avatar ?: "", avatar1vnIV)
            }
            // This only sets the mute icon. Nothing here resets it when audio returns;
            // notifyVolumeChange replaces it once the user is Online with audio on.
            if (!meetingItem.userModel.audioOn && meetingItem.userModel.status == UserState.Online.type) {
                micIV.setImageResource(R.drawable.meeting_video_item_mute_iv)
            }
            // TimeOut, Offline and Busy (after its delay) end in the same overlay: mask and status
            // icon shown, animation stopped, avatar in place of video.
            if (meetingItem.userModel.status == UserState.TimeOut.type) {
                busyToastTV.visibility = GONE
                avatarmask1vnIV.visibility = VISIBLE
                avatarStatus1vnIV.visibility = VISIBLE
                waitingAnimation?.cancel()
                avatarStatus1vnIV.setImageResource(R.drawable.meeting_control_audio_answer)
                renderView.visibility = GONE
                avatar1vnIV.visibility = VISIBLE
                GildeUtil.loadImage(context, meetingItem.userModel.avatar ?: "", avatar1vnIV)
            } else if (meetingItem.userModel.status == UserState.Waiting.type) {
                // A waiting speaker shows no overlay; other waiting users get the animated status
                // icon.
                if (meetingItem.userModel.userRole == UserRole.Speaker.type) {
                    avatarmask1vnIV.visibility = GONE
                    avatarStatus1vnIV.visibility = GONE
                } else {
                    showWaitingAnimation()
                    avatarmask1vnIV.visibility = VISIBLE
                    avatarStatus1vnIV.visibility = VISIBLE
                }
                if (meetingItem.userModel.number != onMeetingItemCallback.mySelfUserModel.number) { //自己不显示占位图
                    renderView.visibility = GONE
                    avatar1vnIV.visibility = VISIBLE
                    GildeUtil.loadImage(context, meetingItem.userModel.avatar ?: "", avatar1vnIV)
                }
            } else if (meetingItem.userModel.status == UserState.Busy.type) {
                // The no-argument Handler posts to the current thread's Looper. The toast shows at
                // once, and after 3000 ms the callback switches to the TimeOut-style overlay
                // unless another update cancels it first.
                busyHandler = Handler()
                busyHandler?.postDelayed({
                    busyToastTV.visibility = GONE
                    avatarmask1vnIV.visibility = VISIBLE
                    avatarStatus1vnIV.visibility = VISIBLE
                    waitingAnimation?.cancel()
                    avatarStatus1vnIV.setImageResource(R.drawable.meeting_control_audio_answer)
                }, 3 * 1000L)
                busyToastTV.visibility = VISIBLE
                avatarStatus1vnIV.visibility = GONE
                renderView.visibility = GONE
                avatar1vnIV.visibility = VISIBLE
                GildeUtil.loadImage(context, meetingItem.userModel.avatar ?: "", avatar1vnIV)
            } else if (meetingItem.userModel.status == UserState.Offline.type) {
                busyToastTV.visibility = GONE
                avatarmask1vnIV.visibility = VISIBLE
                avatarStatus1vnIV.visibility = VISIBLE
                waitingAnimation?.cancel()
                avatarStatus1vnIV.setImageResource(R.drawable.meeting_control_audio_answer)
                renderView.visibility = GONE
                avatar1vnIV.visibility = VISIBLE
                GildeUtil.loadImage(context, meetingItem.userModel.avatar ?: "", avatar1vnIV)
            } else {
                // Online and any unmatched status stop the animation and hide both overlays.
                waitingAnimation?.cancel()
                avatarmask1vnIV.visibility = GONE
                avatarStatus1vnIV.visibility = GONE
            }

        }
    }

    /**
     * 麦克风音量变化
     */
    fun notifyVolumeChange(vol: Int) {
        // Only Online users with audio on get a level icon. Levels 0–6 map to five icons; for
        // example 4 gives the third icon, and values outside 0–6 leave the icon unchanged.
        if (meetingItem.userModel.status == UserState.Online.type && meetingItem.userModel.audioOn) {
            when (vol) {
                0, 1, 2 -> micIV.setImageResource(R.drawable.meeting_video_item_volume_1_iv)
                3 -> micIV.setImageResource(R.drawable.meeting_video_item_volume_2_iv)
                4 -> micIV.setImageResource(R.drawable.meeting_video_item_volume_3_iv)
                5 -> micIV.setImageResource(R.drawable.meeting_video_item_volume_4_iv)
                6 -> micIV.setImageResource(R.drawable.meeting_video_item_volume_5_iv)

            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The superclass still runs, but returning false means the view does not consume the
        // touch. If it returns false on ACTION_DOWN, it gets no further events from that gesture
        // and parents can handle them.
        super.onTouchEvent(event)
        return false

    }

    fun gonePlayerView() {

    }

    fun visiblePlayerView() {

    }

    /**
     * A TranslateAnimation with zero deltas never moves the view. It acts as a 500 ms repeating
     * timer whose repeats cycle three frames.
     */
    private fun showWaitingAnimation() {
        avatarStatus1vnIV.setImageResource(R.drawable.meeting_waiting_loading_1)
        waitingAnimation = TranslateAnimation(0f, 0f, 0f, 0f)
        waitingAnimation?.setDuration(500)
        waitingAnimation?.repeatCount = Animation.INFINITE
        waitingAnimation?.repeatMode = Animation.REVERSE
        avatarStatus1vnIV.animation = waitingAnimation
        waitingAnimation?.start()
        // Each call gets its own counter. Repeat 1 shows frame 2, repeat 2 shows frame 3, and
        // repeat 3 returns to frame 1.
        var times = 0
        waitingAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
                times += 1
                if (times % 3 == 0) {
                    avatarStatus1vnIV.setImageResource(R.drawable.meeting_waiting_loading_1)
                } else if (times % 3 == 1) {
                    avatarStatus1vnIV.setImageResource(R.drawable.meeting_waiting_loading_2)
                } else if (times % 3 == 2) {
                    avatarStatus1vnIV.setImageResource(R.drawable.meeting_waiting_loading_3)
                }
            }

        })
    }

    /**
     * The constructor takes one of these values, and it is exposed through renderMode.
     */
    enum class RenderMode {
        RECORDER, PLAYER
    }

}
