/*
 * Implements the Recorder interface on top of a Room, a RenderManager and a DeviceManager. It
 * keeps separate attach states for microphone and camera, plus a publish flag. Device starts and
 * local stream changes happen only after the local user has joined. Requests made before joining
 * are recorded and replayed by onLocalUserJoined, which the engine must call. Engine callbacks
 * drive the local preview: camera start binds the view given to setPreview, and camera stop
 * unbinds it. Volume and video-stall events are pushed into ReplaySubjects that callers subscribe
 * to.
 */
package com.zenberix.live.infs.av.xstream

import android.util.Log
import android.view.View
import com.shijie.devicemanager.DeviceManager
import com.shijie.rendermanager.RenderManager
import com.shijie.rendermanager.videoRender.VideoView
import com.shijie.room.Room
import com.zenberix.live.infs.av.Recorder
import com.zenberix.live.infs.av.model.UserVolume
import com.zenberix.live.infs.av.view.PlayerView
import com.zenberix.live.infs.av.xstream.view.XSRenderContainer
import com.zenberix.live.infs.av.xstream.view.XSVideoView
import com.zenberix.live.infs.log.ZenbeRixLog
import io.reactivex.Flowable
import io.reactivex.subjects.ReplaySubject

class XStreamRecorderImpl(
    private val room: Room,
    private val renderManager: RenderManager,
    private val deviceManager: DeviceManager)
    : Recorder {

    companion object {
        private const val Tag = "XStreamEngine"
        private const val TAG_LOCAL = ""
    }

    /**
     * WaitToAttach means an attach was requested before joining and is still pending. Inside this
     * class the name resolves to this nested enum, not the model AVState.
     */
    private enum class AVState {
        WaitToAttach,
        Attached,
        Detached
    }


    private var audioState = AVState.Detached
    private var videoState = AVState.Detached

    /**
     * Records a publish request even before joining, so onLocalUserJoined can replay it.
     */
    private var isPublish = false
    /**
     * Set only in onLocalUserJoined and never cleared in this class.
     */
    private var isJoined = false
    /**
     * Set by attachAudioWithOption and reused by publish and the join replay. attachMic passes
     * TAG_LOCAL instead.
     */
    private var option: String = ""

    /**
     * Holds the VideoView from setPreview. startPreview does nothing while it is null.
     */
    private var recorderView: View? = null

    /**
     * Prevents binding twice in startPreview and unbinding twice in stopPreview.
     */
    private var isStartRendering = false

    /**
     * A ReplaySubject of size 1, so a late subscriber receives the latest volume event only.
     */
    private val publishSubjectOfVolumeChange = ReplaySubject.createWithSize<UserVolume>(1)
    override fun getObservableOfVolumeChange(): ReplaySubject<UserVolume> {
        return publishSubjectOfVolumeChange
    }



    override fun getObservableOfVolume(): Flowable<Int> = TODO("Not yet implemented")



    /**
     * Unbounded, so a late subscriber receives every level emitted so far.
     */
    private val publishSubjectOfVideoCaton = ReplaySubject.create<Int>()
    override fun getObservableOfVideoCaton(): ReplaySubject<Int> {
        return publishSubjectOfVideoCaton
    }

    override fun attachAudioWithOption(option: String) {
        this.option = option
        attachMicInternal(option)
    }

    override fun attachCamera() {
        attachCameraInternal()
    }

    override fun attachMic() {
        attachMicInternal(TAG_LOCAL)
    }

    override fun openBeautyFilter() {
    }

    override fun closeBeautyFilter() {
    }

    override fun cameraAttached(): Boolean {
        return videoState == AVState.Attached
    }

    override fun detachCamera() {
        detachCameraInternal()
    }

    override fun detachMic() {
        detachMicInternal()
    }

    private fun attachCameraInternal() {
        ZenbeRixLog.d(Tag, "attachVideo | isJoined : $isJoined | videoState : $videoState")
        if (videoState == AVState.Attached) {
            return
        }
        if (isJoined) {
            deviceManager.startCamera()
            room.addLocalDefaultVideoStream()
        }
        // Example: called before joining, no device call is made and the state becomes
        // WaitToAttach. After joining, the camera starts and the state becomes Attached.
        videoState = if (isJoined) AVState.Attached else AVState.WaitToAttach
    }

    private fun attachMicInternal(option: String) {
        ZenbeRixLog.d(Tag, "attachAudio | isJoined : $isJoined | audioState : $audioState")
        // Only Attached returns early, so a repeat call while WaitToAttach just keeps it pending.
        if (audioState == AVState.Attached) {
            return
        }
        if (isJoined) {
            deviceManager.startMicrophone()
            room.unMuteMicrophone()
            room.addLocalDefaultAudioStream(option)
        }
        audioState = if (isJoined) {
            AVState.Attached
        } else {
            AVState.WaitToAttach
        }
    }

    override fun micAttached(): Boolean {
        return audioState == AVState.Attached
    }

    /**
     * detach不绑定option
     */
    private fun detachCameraInternal() {
        ZenbeRixLog.d(Tag, "detachVideo | videoState : $videoState")
        // Detaching from Detached is a no-op.
        if (videoState == AVState.Detached) {
            return
        }
        // A pending WaitToAttach is dropped, so onLocalUserJoined does not attach after a detach
        // made before joining.
        if (videoState == AVState.Attached) {
            deviceManager.stopCamera()
            room.removeLocalDefaultVideoStream()
        }
        videoState = AVState.Detached
    }



    private fun detachMicInternal() {
        ZenbeRixLog.d(Tag, "detachAudio | audioState : $audioState")
        if (audioState == AVState.Detached) {
            return
        }
        if (audioState == AVState.Attached) {
            deviceManager.stopMicrophone()
            room.removeLocalDefaultAudioStream()
        }
        audioState = AVState.Detached
    }

    override fun publish(){
        ZenbeRixLog.d(Tag, "publish | isJoined : $isJoined | isPublish $isPublish")
        // Before joining, only the flag is set. Both default streams are added whatever the attach
        // states are.
        if (isJoined && !isPublish){
            ZenbeRixLog.d(Tag, "publish")
            room.addLocalDefaultVideoStream()
            ZenbeRixLog.d(Tag, "addLocalDefaultAudioStream")
            room.addLocalDefaultAudioStream(option)
        }
        isPublish = true
    }

    override fun publishing(): Boolean {
        return isPublish
    }

    override fun release() {
        // Order: detach devices, destroy the preview render, then remove the published streams if
        // still publishing.
        detachCamera()
        detachMic()
        stopPreview(true)
        stopPublish()
    }

    override fun setPreview(recorderView: PlayerView) {
        Log.d(Tag, "setPreview")
        // generateVideoView adds a render container only when the PlayerView has no children, so
        // the second call reuses the render view rather than adding another container.
        if (generateVideoView(recorderView) is VideoView) {
            this.recorderView = generateVideoView(recorderView)
        } else {
            throw IllegalArgumentException("recorderView must be VideoView")
        }
    }


    override fun setResolution(width: Int, height: Int, frameRate: Int) {
        room.setResolution(width,height,frameRate,true)
    }


    override fun setVideoSendMaxBitrate(videoSendMaxBitrate: Int) {
        room.setVideoSendMaxBitrate(videoSendMaxBitrate)
    }

    override fun stopPublish(){
        ZenbeRixLog.d(Tag, "stopPublish | isJoined : $isJoined")
        // Clears the flag even before joining, which cancels a publish that onLocalUserJoined
        // would otherwise replay.
        if (isJoined && isPublish){
            ZenbeRixLog.d(Tag, "removeLocalDefaultVideoStream")
            room.removeLocalDefaultVideoStream()
            ZenbeRixLog.d(Tag, "removeLocalDefaultAudioStream")
            room.removeLocalDefaultAudioStream()
        }
        isPublish = false
    }

    override fun switchCamera() {
        deviceManager.switchCamera()
        // After switching, the local mirror follows the camera facing: front gives mirrored, back
        // gives not mirrored.
        if (deviceManager.isUsingFrontCamera){
            deviceManager.enableLocalMirror(true)
        }else{
            deviceManager.enableLocalMirror(false)
        }
    }


    private fun generateVideoView(videoView: PlayerView): VideoView {
        // An empty PlayerView gets one container holding one XSVideoView. Otherwise its existing
        // render view is reused, and the cast fails if it is not a VideoView.
        if (videoView.childCount == 0) {
            val container = XSRenderContainer(videoView.context)
            container.addRender(XSVideoView(videoView.context))
            videoView.addRenderContainer(container)
        }
        return videoView.renderView as VideoView
    }

    private fun startPreview() {
        ZenbeRixLog.d(Tag, "startPreview | isStartRendering : $isStartRendering")
        if (recorderView == null) {
            ZenbeRixLog.d(Tag, "startPreview == null")
            return
        }
        if (!isStartRendering) {
            isStartRendering = true
            ZenbeRixLog.d(Tag, "bindRenderWithStream")
            recorderView?.visibility = View.VISIBLE
            // Bound under TAG_LOCAL, the same tag stopPreview uses to look the render up.
            renderManager.bindRenderWithStream(recorderView as VideoView, TAG_LOCAL)
        }
    }

    private fun stopPreview(destroyRender: Boolean) {
        ZenbeRixLog.d(Tag, "stopPreview | isStartRendering : $isStartRendering")
        if (isStartRendering) {
            isStartRendering = false
            // Looks the render up in the RenderManager, not through recorderView. Only release
            // passes destroyRender=true, while onCameraStop keeps the render so the next camera
            // start can rebind it.
            val renderView = renderManager.getRender(TAG_LOCAL)
            if (renderView != null) {
                renderView.visibility = View.INVISIBLE
                renderManager.unbindRenderWithStream(renderView)
                if (destroyRender) {
                    renderManager.destroyRender(renderView)
                }
            }
        }
    }

    /**
     * Replays a publish and any attach requested before the local user joined.
     */
    fun onLocalUserJoined() {
        ZenbeRixLog.d(Tag, "onLocalUserJoined | isPublish : $isPublish | audioState : $audioState | videoState : $videoState")
        isJoined = true
        if (isPublish) {
            ZenbeRixLog.d(Tag, "reset publish state，reInvoke publish")
            // Clearing the flag lets publish pass its !isPublish guard and add the streams now
            // that isJoined is true.
            isPublish = false
            publish()
        }
        if (audioState == AVState.WaitToAttach) {
            // Replays with the stored option field, not necessarily the value the deferred call
            // used.
            attachMicInternal(option)
        }
        if (videoState == AVState.WaitToAttach) {
            // Goes through attachCameraInternal, which now starts the camera because isJoined is
            // true.
            attachCamera()
        }
    }

    fun onMicStartFailed() {
    }

    fun onStreamVideoCaton(level: Int){
        publishSubjectOfVideoCaton.onNext(level)
    }

    fun onCameraStartFailed() {
    }

    fun onCameraStared() {
       // The preview starts only after the camera reports started, and only if setPreview was
       // called earlier.
       startPreview()
    }

    fun onCameraStop() {
        // Keeps the render so a later camera start can bind it again.
        stopPreview(false)
    }

    fun onUsersVolumeChanged(userVolume: UserVolume) {
        publishSubjectOfVolumeChange.onNext(userVolume)
    }

}
