/*
 * setAudioOn and setVideoOn only record the wanted state. hasAudio and hasVideo let
 * SpeakItemList.update decide whether the tile is listed, and applyPublishState pushes that state
 * to the recorder. The recorder is looked up from the live room on every use. The ON_STOP and
 * ON_START handlers run only while the item is registered as an observer of a lifecycle.
 */
package com.baijiahulian.live.ui.interactive.speak.item

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.baijiahulian.live.ui.interactive.speak.SpeakPresenter
import com.baijiahulian.live.ui.utils.DensityUtils
import com.baijiahulian.live.ui.viewsupport.VideoRenderView
import com.zenberix.livecore.wrapper.LPRecorder

/**
 * The user's own tile while speaking: the camera preview (or the camera-off cover) over the
 * recorder, which publishes the microphone and camera as set. The camera rests while the screen
 * is in the background.
 */
class LocalItem(private val queueContainer: ViewGroup, private val presenter: SpeakPresenter) : Switchable, LifecycleObserver {

    override val view = VideoRenderView(queueContainer.context, true)

    /**
     * SpeakPresenterImpl filters media events carrying this user id out, so only this tile shows
     * the user's own media.
     */
    override val identity: String = presenter.getRouter().getLiveRoom().currentUser.userId

    /**
     * Membership is read from the view's parent, so this is false while the tile holds the full
     * screen and before it is added anywhere.
     */
    override val isInQueue: Boolean
        get() = view.parent === queueContainer

    private var audioOn = false
    private var videoOn = false

    private val recorder: LPRecorder
        get() = presenter.getRouter().getLiveRoom().recorder

    init {
        // The size is 100 by 76 dp, the same as the other tiles: at density 2 that is 200 by 152
        // pixels.
        view.layoutParams = LinearLayout.LayoutParams(DensityUtils.dpToPx(view.context, 100f), DensityUtils.dpToPx(view.context, 76f))
        view.setName(presenter.getRouter().getLiveRoom().currentUser.name, "")
        view.setOnClickListener {
            if (isInQueue) presenter.showFullScreen(this) else presenter.hideFullScreen(this)
        }
    }

    /**
     * Nothing reaches the recorder until applyPublishState runs.
     */
    fun setAudioOn(isAudioOn: Boolean) {
        audioOn = isAudioOn
    }

    fun setVideoOn(isVideoOn: Boolean) {
        videoOn = isVideoOn
    }

    fun hasAudio(): Boolean = audioOn

    fun hasVideo(): Boolean = videoOn

    override fun switchToQueue() {
        presenter.hideFullScreen(this)
    }

    /**
     * Publishes what is on; with both off the tracks are detached and the publish stops.
     */
    fun applyPublishState() {
        val recorder = recorder
        // With nothing on, recording is switched off before the publish stops.
        if (!audioOn && !videoOn) {
            recorder.setRecordingAudioVideo(false, false)
            if (recorder.isPublishing) recorder.stopPublishing()
            return
        }
        if (videoOn) {
            // The preview is set only when it is not already this view's surface, so repeated
            // calls do not rebind it.
            if (recorder.preview !== view.recorderView) recorder.setPreview(view.recorderView)
            view.loadingView.visibility = View.GONE
        } else {
            view.showCameraOff()
        }
        // The publish starts before the recording flags are applied, so they act on a running
        // publish.
        if (!recorder.isPublishing) recorder.publish()
        recorder.setRecordingAudioVideo(audioOn, videoOn)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // With the camera off nothing is detached, so onStart has nothing to restore.
        if (videoOn) recorder.detachVideo()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // The camera is reattached only if it is not attached already.
        if (videoOn && !recorder.isVideoAttached) recorder.attachVideo()
    }
}
