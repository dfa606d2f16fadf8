/*
 * Plays a remote participant's audio and video through a Player into a VideoItemView. Construction
 * subscribes to volume and stutter events, which are delivered on the main thread. createView must
 * run before syncStream, because syncStream reads the lateinit view without a guard. syncStream
 * starts playback only while the local user is online and scales the remote stream by the online
 * headcount. release disposes both subscriptions and closes the stream, while close only closes
 * it.
 */
package com.baijiahulian.live.ui.study.videopager.pager

import android.content.Context
import android.view.ViewGroup
import com.zenberix.live.infs.av.Player
import com.zenberix.live.infs.av.model.UserVolume
import com.zenberix.live.infs.log.ZenbeRixLog
import com.zenberix.live.videomeeting.callback.protectedcallback.OnMeetingItemCallback
import com.zenberix.live.videomeeting.model.UserState
import com.zenberix.live.videomeeting.utils.LPJsonUtil
import com.zenberix.live.videomeeting.videopager.VideoItemView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class PlayerMeetingItem(
    context: Context,
    private val player: Player,
    private val callback: OnMeetingItemCallback) : MeetingItem(context) {

    private val tag = PlayerMeetingItem::class.java.simpleName
    private lateinit var view: VideoItemView
    /**
     * Last scale sent to the player. It starts at 1, so with two or fewer online users no scale
     * call is ever made.
     */
    private var currentScaleX = 1f
    private var currentScaleY = 1f

    private var volumeSubscription: Disposable? = player.getObservableOfVolumeChange()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<UserVolume> {
            if (::view.isInitialized) {
                view.notifyVolumeChange(it.volume)
            }
        })

    private var catonSubscription: Disposable? = player.getObservableOfVideoCaton()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<Int> {
            // Warns only while the item is active and its user is online. The check reads
            // userModel, which must already be set.
            if (isActive && userModel.status == UserState.Online.type) {
                callback.toast("对方网络情况不佳，通话可能不稳定")
            }
        })

    override fun syncStream() {
        if (userModel.audioOn && callback.mySelfUserModel.status == UserState.Online.type) {
            player.playAudio(userModel.number)
        }
        if (userModel.videoOn && callback.mySelfUserModel.status == UserState.Online.type) {
            player.playVideo(userModel.number, view.renderView)
            // Two or fewer online users get 1. Three or more get 0.5. The change is sent only when
            // it differs from the last value, so going from 2 to 3 users sends 0.5 once.
            val scale = if (callback.onLineUserSize <= 2) 1f else 0.5f
            if (scale != currentScaleX) {
                currentScaleX = if (callback.onLineUserSize <= 2) 1f else 0.5f
                currentScaleY = currentScaleX
                player.changeRemoteStreamScale(
                    userModel.number,
                    currentScaleX,
                    currentScaleY
                )
            }
        }
        ZenbeRixLog.i(tag, LPJsonUtil.toJson(userModel))
        view.notifyMeetingVideo(this)
    }

    override fun getView(): VideoItemView {
        return view
    }

    override fun hasView(): Boolean {
        return ::view.isInitialized
    }

    override fun createView() {
        if (!::view.isInitialized) {
            view = VideoItemView(context, VideoItemView.RenderMode.PLAYER, callback, this)
        }
    }

    override fun release() {
        volumeSubscription?.dispose()
        catonSubscription?.dispose()
        player.closeAV(userModel.number)
    }

    /**
     * Unlike release, this leaves both subscriptions active.
     */
    override fun close() {
        player.closeAV(userModel.number)
    }

    override fun detachView() {
        // Removes the view from its current parent, if any.
        if (::view.isInitialized && view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
        }
    }
}
