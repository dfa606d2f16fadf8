/*
 * Drives the live-room control bar: it inflates a row of buttons, sends every tap through one
 * click handler to the room router, and keeps each button's visibility and selected state in line
 * with the user's role and speaking status. Speaking status changes through speak responses, speak
 * invites, media-control messages and the user's own raise-hand taps, and each of these ends in
 * setSpeaking or setSpeaked. Those two reset the mic and camera flags and pass the buttons'
 * selected state to the router. The stream subscriptions exist only after initObservers has run,
 * and destroy disposes them together with the raise-hand countdown.
 */
package com.baijiahulian.live.ui.interactive.control

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.baijiahulian.live.ui.BaseComponent
import com.baijiahulian.live.ui.ColorIds
import com.baijiahulian.live.ui.ComponentKey
import com.baijiahulian.live.ui.DrawableRes
import com.baijiahulian.live.ui.IdRes
import com.baijiahulian.live.ui.LayoutIds
import com.baijiahulian.live.ui.StringRes
import com.baijiahulian.live.ui.viewsupport.ReqSpeakApplyView
import com.valravia.android.zenberix_basesdk.util.LPRxUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.zenberix.livecore.context.LPConstants

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

/**
 * Registers itself as the click listener for its buttons, so onClick tells them apart by view id.
 */
class InteractiveControllerComponent constructor(context: Context) : BaseComponent(context), View.OnClickListener {

    /**
     * Subscriptions made in initObservers; countDownDisposable instead holds the raise-hand
     * countdown, and while it is undisposed a speak request is pending.
     */
    private var speakResponseDisposable: Disposable? = null
    private var speakInviteDisposable: Disposable? = null
    private var countDownDisposable: Disposable? = null
    private var mediaControlDisposable: Disposable? = null
    private var cameraOnDisposable: Disposable? = null
    private var micOnDisposable: Disposable? = null

    /**
     * Built on the first exit tap and reused on later taps.
     */
    private var dialog: MaterialDialog? = null
    /**
     * True from setSpeaking until setSpeaked; it decides whether a raise-hand tap stops speaking,
     * and whether the media buttons reappear when the controller reopens.
     */
    private var isSpeaking = false
    /**
     * isCameraOn and isMicOn are copied into the selected state of videoBtn and soundBtn, and the
     * router is sent that selected state rather than these fields.
     */
    private var isCameraOn = false
    private var isMicOn = false
    /**
     * Kept while the controller is collapsed, so setControllerOpen can restore the layout
     * container.
     */
    private var isLayoutOpen = false

    /**
     * Inflated with a null parent, so it is not attached here; getView hands it to the caller.
     */
    private val rootView = LayoutInflater.from(context).inflate(LayoutIds.INTERACTIVE_CONTROLLER, null, false)
    /**
     * Selected means the controller is collapsed. It gets no click listener in this class and
     * changes only through toggleController.
     */
    private var toggleButton: RelativeLayout = findView(IdRes.TOGGLE_BUTTON) as RelativeLayout
    private var exitBtn: ImageView = findView(IdRes.EXIT_BTN) as ImageView
    private var speakRequestBtn: ReqSpeakApplyView = findView(IdRes.SPEAK_REQUEST_BTN) as ReqSpeakApplyView
    private var newChatBtn: ImageView = findView(IdRes.NEW_CHAT_BTN) as ImageView
    private var propertyBtn: ImageView = findView(IdRes.PROPERTY_BTN) as ImageView
    private var videoBtn: ImageView = findView(IdRes.VIDEO_BTN) as ImageView
    private var soundBtn: ImageView = findView(IdRes.SOUND_BTN) as ImageView
    private var layoutBtn: ImageView = findView(IdRes.LAYOUT_BTN) as ImageView
    private var layoutContainer: RelativeLayout = findView(IdRes.LAYOUT_CONTAINER) as RelativeLayout

    init {
        bindClickListeners()
    }

    private fun bindClickListeners() {
        exitBtn.setOnClickListener(this)
        speakRequestBtn.setOnClickListener(this)
        newChatBtn.setOnClickListener(this)
        propertyBtn.setOnClickListener(this)
        videoBtn.setOnClickListener(this)
        soundBtn.setOnClickListener(this)
        layoutBtn.setOnClickListener(this)
        layoutContainer.setOnClickListener(this)
    }

    /**
     * Only students see the raise-hand button and only teachers start with the layout button;
     * setSpeaking and setSpeaked later change the layout button for any role.
     */
    override fun initObservers() {
        if (roomRouter.liveRoom.currentUser.type != LPConstants.LPUserType.Student)
            speakRequestBtn.visibility = View.GONE
        else speakRequestBtn.visibility = View.VISIBLE

        if (roomRouter.liveRoom.currentUser.type == LPConstants.LPUserType.Teacher)
            layoutBtn.visibility = View.VISIBLE
        else layoutBtn.visibility = View.GONE

        // Teachers are filtered out, so speak responses never change a teacher's buttons.
        speakResponseDisposable = roomRouter.liveRoom.speakQueueVM.observableOfSpeakResponse
                .filter(io.reactivex.functions.Predicate {
                    roomRouter.liveRoom.currentUser.type != LPConstants.LPUserType.Teacher
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it.isApplyAgreed) {
                        setSpeaking()
                    } else {
                        setSpeaked()
                    }
                })

        speakInviteDisposable = roomRouter.liveRoom.observableOfSpeakInvite
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    setSpeaking()
                })

        // A refused media-control message ends speaking; an agreed one forwards its video and
        // audio flags to the overload below, which ends speaking only when both are off.
        mediaControlDisposable = roomRouter.liveRoom.speakQueueVM.observableOfMediaControl
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (!it.isApplyAgreed) {
                        setSpeaked()
                    } else {
                        updateSuperiorButtonState(it.isVideoOn, it.isAudioOn)
                    }
                })

        // Camera and mic events update only the flags and the buttons; unlike a user tap, they
        // send nothing to the router.
        cameraOnDisposable = roomRouter.liveRoom.recorder.observableOfCameraOn
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    isCameraOn = it
                    updateSuperiorButtonState()
                })

        micOnDisposable = roomRouter.liveRoom.recorder.observableOfMicOn
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    isMicOn = it
                    updateSuperiorButtonState()
                })
    }

    /**
     * All six subscriptions are released, the countdown included, so no callback touches the views
     * after teardown.
     */
    override fun destroy() {
        super.destroy()
        speakResponseDisposable?.let { LPRxUtils.unSubscribe(it) }
        speakInviteDisposable?.let { LPRxUtils.unSubscribe(it) }
        mediaControlDisposable?.let { LPRxUtils.unSubscribe(it) }
        micOnDisposable?.let { LPRxUtils.unSubscribe(it) }
        cameraOnDisposable?.let { LPRxUtils.unSubscribe(it) }
        countDownDisposable?.let { LPRxUtils.unSubscribe(it) }
    }

    override fun getKey(): ComponentKey = ComponentKey.CONTROLLER_COMPONENT

    override fun getView(): View = rootView

    @Instrumented
    override fun onClick(v: View) {
        VdsAgent.onClick(this, v)
        // toggleButton and any other id fall through without action.
        if (v.id == IdRes.EXIT_BTN) {
            showExitDialog()
        } else if (v.id == IdRes.NEW_CHAT_BTN) {
            newChat()
        } else if (v.id == IdRes.PROPERTY_BTN) {
            showProperty()
        } else if (v.id == IdRes.SOUND_BTN) {
            openOrCloseAudio()
        } else if (v.id == IdRes.VIDEO_BTN) {
            openOrCloseCamera()
        } else if (v.id == IdRes.SPEAK_REQUEST_BTN) {
            requestOrCancelSpeak()
        } else if (v.id == IdRes.LAYOUT_BTN) {
            openOrCloseLayoutButton()
        } else if (v.id == IdRes.LAYOUT_CONTAINER) {
            changeLayout()
        }
    }

    /**
     * If a dialog was already built, the tap shows it again and no new dialog is created.
     */
    private fun showExitDialog() {
        if (dialog != null) {
            dialog?.show()
            return
        }

        // The positive button casts context to AppCompatActivity and finishes it, so this
        // component needs such an activity as its context; the negative button only dismisses.
        dialog = MaterialDialog.Builder(context)
                .title(context.getString(StringRes.EXIT_TITLE))
                .content(context.getString(StringRes.EXIT_CONTENT))
                .contentColor(ContextCompat.getColor(context, ColorIds.TEXT_GRAY))
                .positiveColor(ContextCompat.getColor(context, ColorIds.MAIN_GRAY))
                .positiveText(context.getString(StringRes.EXIT_POSITIVE))
                .negativeColor(ContextCompat.getColor(context, ColorIds.MAIN_RED))
                .negativeText(context.getString(StringRes.EXIT_NEGATIVE))
                .onPositive { _, _ ->
                    (context as AppCompatActivity).finish()
                }.onNegative { materialDialog, _ ->
                    materialDialog.dismiss()
                }.build()

        dialog?.show()
    }

    private fun newChat() {
        // Filled with the button's x and y on screen, so the router can place the new-chat view
        // next to it.
        val position = IntArray(2)
        newChatBtn.getLocationOnScreen(position)

        roomRouter.showNewChat(position[0], position[1])
    }

    private fun showProperty() {
        roomRouter.showProperty()
    }

    private fun openOrCloseAudio() {
        // The flag is flipped and copied to the buttons before the router call, because the router
        // reads the buttons' selected state; if the order were swapped, it would get the old
        // value.
        isMicOn = !isMicOn
        updateSuperiorButtonState()
        roomRouter.updateMediaState(videoBtn.isSelected, soundBtn.isSelected)
    }

    private fun openOrCloseCamera() {
        isCameraOn = !isCameraOn
        updateSuperiorButtonState()
        roomRouter.updateMediaState(videoBtn.isSelected, soundBtn.isSelected)
    }

    private fun requestOrCancelSpeak() {
        // Before class starts, a non-speaker gets a short toast and nothing else, but a current
        // speaker can still tap to stop.
        if (!roomRouter.liveRoom.isClassStarted && !isSpeaking) {
            val toast = Toast.makeText(context, "上课前不能举手", Toast.LENGTH_SHORT)
            toast.show()
            VdsAgent.showToast(toast)
            return
        }

        // The same button has three roles: it stops speaking, withdraws a pending request, or
        // starts a new one.
        if (isSpeaking) {
            setSpeaked()
        } else {
            // A second tap during the countdown withdraws the request. cancelSpeakApply and reset
            // are called here directly, not left to the completion callback.
            if (countDownDisposable != null && !countDownDisposable!!.isDisposed) {
                LPRxUtils.unSubscribe(countDownDisposable)
                roomRouter.liveRoom.speakQueueVM.cancelSpeakApply()
                speakRequestBtn.reset()
                return
            }

            // The request is sent first, then a 30-second countdown fills the button.
            roomRouter.liveRoom.speakQueueVM.requestSpeakApply(null)

            //倒计时: 300 ticks of 100 ms, mapped to the percentage of 30 s
            countDownDisposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                    .take(300)
                    .map { it * 100 / 30000f }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Float> {
                        // The value grows from 0 on the first tick to 299*100/30000 ≈ 0.997 on the
                        // last; tick 150 gives 0.5.
                        speakRequestBtn.setRatio(it)
                    }, Consumer<Throwable> {
                        // If the timer fails, the request is withdrawn the same way as on a tap or
                        // a timeout.
                        roomRouter.liveRoom.speakQueueVM.cancelSpeakApply()
                        speakRequestBtn.reset()
                    }, Action {
                        // Runs after the 300th tick, about 29.9 s in: an unanswered request is
                        // withdrawn on its own.
                        roomRouter.liveRoom.speakQueueVM.cancelSpeakApply()
                        speakRequestBtn.reset()
                    })
        }
    }

    private fun openOrCloseLayoutButton() {
        // The flag and the button's selected state always change together; the router is told
        // about the toggle before it gets the open or close call.
        isLayoutOpen = !isLayoutOpen
        layoutBtn.isSelected = isLayoutOpen
        roomRouter.onLayoutToggled()
        if (isLayoutOpen) {
            layoutContainer.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(layoutContainer, View.VISIBLE)
            roomRouter.onLayoutOpen()
        } else {
            layoutContainer.visibility = View.GONE
            VdsAgent.onSetViewVisibility(layoutContainer, View.GONE)
            roomRouter.onLayoutClose()
        }
    }

    private fun changeLayout() {
        roomRouter.changeLayout()
    }

    /**
     * Switches between the two states: a selected toggle, which means collapsed, opens the
     * controller, otherwise it closes.
     */
    fun toggleController() {
        if (toggleButton.isSelected)
            setControllerOpen()
        else setControllerClose()
    }

    fun isInSpeaking(): Boolean = isSpeaking

    /**
     * Hides every button and the container but leaves all flags alone, so reopening can restore
     * them.
     */
    private fun setControllerClose() {
        toggleButton.isSelected = true
        exitBtn.visibility = View.GONE
        speakRequestBtn.visibility = View.GONE
        newChatBtn.visibility = View.GONE
        propertyBtn.visibility = View.GONE
        videoBtn.visibility = View.GONE
        soundBtn.visibility = View.GONE
        layoutBtn.visibility = View.GONE
        layoutContainer.visibility = View.GONE
        VdsAgent.onSetViewVisibility(layoutContainer, View.GONE)
    }

    private fun setControllerOpen() {
        toggleButton.isSelected = false
        exitBtn.visibility = View.VISIBLE
        // Reopening applies the same role rules as initObservers, and shows video and sound only
        // while speaking.
        if (roomRouter.liveRoom.currentUser.type != LPConstants.LPUserType.Student)
            speakRequestBtn.visibility = View.GONE
        else speakRequestBtn.visibility = View.VISIBLE
        newChatBtn.visibility = View.VISIBLE
        propertyBtn.visibility = View.VISIBLE
        // Syncs selected state from the flags, which may have changed while the controller was
        // hidden.
        updateSuperiorButtonState()
        if (!isSpeaking) videoBtn.visibility = View.GONE
        else videoBtn.visibility = View.VISIBLE
        if (!isSpeaking) soundBtn.visibility = View.GONE
        else soundBtn.visibility = View.VISIBLE
        // When reopened, the layout button shows for teachers in any case and for other users only
        // while speaking.
        if (isSpeaking || roomRouter.liveRoom.currentUser.type == LPConstants.LPUserType.Teacher)
            layoutBtn.visibility = View.VISIBLE
        else layoutBtn.visibility = View.GONE
        val containerVisibility = if (isLayoutOpen) View.VISIBLE else View.GONE
        layoutContainer.visibility = containerVisibility
        VdsAgent.onSetViewVisibility(layoutContainer, containerVisibility)
    }

    /**
     * Speaking starts with mic on and camera off. The pending countdown is stopped because the
     * request has been answered, and the router gets the new media state.
     */
    private fun setSpeaking() {
        isSpeaking = true
        speakRequestBtn.setBackgroundResource(DrawableRes.BG_SPEAK_REQUEST_SPEAKING)

        soundBtn.visibility = View.VISIBLE
        videoBtn.visibility = View.VISIBLE
        layoutBtn.visibility = View.VISIBLE
        isMicOn = true
        isCameraOn = false
        updateSuperiorButtonState()
        countDownDisposable?.let { LPRxUtils.unSubscribe(it) }
        speakRequestBtn.reset()
        roomRouter.updateMediaState(videoBtn.isSelected, soundBtn.isSelected)
    }

    /**
     * Turns mic and camera off, hides the media and layout buttons for every role, clears any
     * countdown and tells the router that both are off.
     */
    private fun setSpeaked() {
        isSpeaking = false
        speakRequestBtn.setBackgroundResource(DrawableRes.BG_SPEAK_REQUEST_SPEAK)

        soundBtn.visibility = View.GONE
        videoBtn.visibility = View.GONE
        layoutBtn.visibility = View.GONE
        isMicOn = false
        isCameraOn = false
        updateSuperiorButtonState()
        countDownDisposable?.let { LPRxUtils.unSubscribe(it) }
        speakRequestBtn.reset()
        roomRouter.updateMediaState(videoBtn.isSelected, soundBtn.isSelected)
    }

    /**
     * Copies the three flags onto the buttons' selected state; it changes no flag and makes no
     * router call.
     */
    fun updateSuperiorButtonState() {
        videoBtn.isSelected = isCameraOn
        soundBtn.isSelected = isMicOn
        layoutBtn.isSelected = isLayoutOpen
    }

    /**
     * The parameters shadow the fields, so this overload never changes isCameraOn or isMicOn. For
     * example, video off with audio on is passed to the router as false and true.
     */
    private fun updateSuperiorButtonState(isCameraOn: Boolean, isMicOn: Boolean) {
        if (!isCameraOn && !isMicOn) setSpeaked()
        else roomRouter.updateMediaState(isCameraOn, isMicOn)
    }
}
