/*
 * Publishes the local user's camera and microphone through a Recorder, with a preview drawn into a
 * VideoItemView. Construction subscribes to volume and stutter events, which are delivered on the
 * main thread. syncStream matches the user model against runtime permissions, attaches or detaches
 * each device, and starts publishing. Unlike the player item, syncStream works even when no view
 * exists yet. release and close both detach the devices, but only release disposes the
 * subscriptions.
 */
package com.baijiahulian.live.ui.study.videopager.pager

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.zenberix.live.infs.av.Recorder
import com.zenberix.live.infs.av.model.UserVolume
import com.zenberix.live.infs.log.ZenbeRixLog
import com.zenberix.live.videomeeting.callback.protectedcallback.OnMeetingItemCallback
import com.zenberix.live.videomeeting.model.UserRole
import com.zenberix.live.videomeeting.model.UserState
import com.zenberix.live.videomeeting.utils.LPJsonUtil
import com.zenberix.live.videomeeting.videopager.VideoItemView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class RecorderMeetingItem(
    context: Context,
    private var recorder: Recorder,
    private val callback: OnMeetingItemCallback) : MeetingItem(context) {

    private val tag = RecorderMeetingItem::class.java.simpleName
    private lateinit var view: VideoItemView

    private var volumeSubscription: Disposable? = recorder.getObservableOfVolumeChange()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<UserVolume> {
            if (::view.isInitialized) {
                view.notifyVolumeChange(it.volume)
            }
        })

    private var catonSubscription: Disposable? = recorder.getObservableOfVideoCaton()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<Int> {
            if (isActive && userModel.status == UserState.Online.type) {
                callback.toast("您当前通话网络情况不佳")
            }
        })

    /**
     * Checks the runtime grant at each call, so revoking the permission takes effect on the next
     * sync.
     */
    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasMicPermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("CheckResult")
    override fun syncStream() {
        // Sets the preview target only when a view exists. Without one, devices are still attached
        // and published.
        if (::view.isInitialized && userModel.videoOn) {
            recorder.setPreview(view.renderView)
        }
        // A missing permission forces the flag off. For example, audioOn true without RECORD_AUDIO
        // becomes false, and the mic is detached.
        if (userModel.audioOn && hasMicPermission()) {
            if (!recorder.micAttached()) {
                recorder.attachMic()
            }
        } else {
            userModel.audioOn = false
            recorder.detachMic()
        }
        // Follows the same rule as the mic: no CAMERA grant turns videoOn false and detaches the
        // camera.
        if (userModel.videoOn && hasCameraPermission()) {
            if (!recorder.cameraAttached()) {
                recorder.attachCamera()
            }
        } else {
            userModel.videoOn = false
            recorder.detachCamera()
        }
        // Speakers publish whatever their status; other roles publish only when online. A recorder
        // that is already publishing is left as is.
        if (!recorder.publishing()) {
            if (userModel.userRole == UserRole.Speaker.type) {
                recorder.publish()
            } else if (userModel.status == UserState.Online.type) {
                recorder.publish()
            }
        }
        ZenbeRixLog.i(tag, LPJsonUtil.toJson(userModel))
        // This guard lets syncStream run before createView.
        if (::view.isInitialized) {
            view.notifyMeetingVideo(this)
        }
    }

    override fun getView(): VideoItemView {
        return view
    }

    override fun hasView(): Boolean {
        return ::view.isInitialized
    }

    override fun createView() {
        if (!::view.isInitialized) {
            view = VideoItemView(context, VideoItemView.RenderMode.RECORDER, callback, this)
        }
    }

    override fun release() {
        catonSubscription?.dispose()
        volumeSubscription?.dispose()
        recorder.detachMic()
        recorder.detachCamera()
    }

    override fun detachView() {
        if (::view.isInitialized && view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
        }
    }

    /**
     * Detaches both devices but keeps the subscriptions, so volume and stutter events still
     * arrive.
     */
    override fun close() {
        recorder.detachCamera()
        recorder.detachMic()
    }
}
