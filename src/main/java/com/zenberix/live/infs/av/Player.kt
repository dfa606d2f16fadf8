/*
 * Declares playback of remote audio and video addressed by stream URL, with scaling of remote
 * video and event streams for playback trouble, first frames and volume changes.
 */
package com.zenberix.live.infs.av

import com.zenberix.live.infs.av.model.UserVolume
import com.zenberix.live.infs.av.view.PlayerView

import io.reactivex.subjects.ReplaySubject

/**
 * The event getters return ReplaySubjects, so a subscriber that attaches late still receives
 * values emitted before it subscribed.
 */
interface Player {
    fun playVideo(videoUrl:String,view: PlayerView)
    fun closeVideo(videoUrl:String,view: PlayerView)

    fun playAudio(audioUrl: String)
    fun closeAudio(audioUrl: String)

    fun closeAV(userId:String)


    /**
     * Applies one width and height scale to all remote video, while changeRemoteStreamScale
     * targets a single stream id.
     */
    fun changeAllRemoveVideoStreamScale(w: Float, h: Float)

    fun changeRemoteStreamScale(streamId: String, w: Float, h: Float)

    /**
     * 管道是否正在播放
     */
    fun isAudioPlaying(audioUrl: String):Boolean
    fun isVideoPlaying(videoUrl: String):Boolean

    /**
     * 播流出问题
     */
    fun getObservableOfVideoCaton(): ReplaySubject<Int>

    /**
     * 播放pipe首帧
     */
    fun getObservableOfFirstFrameReceived(): ReplaySubject<String>

    /**
     * 播放pipe音量变更
     */
    fun getObservableOfVolumeChange(): ReplaySubject<UserVolume>

    fun mute()

    fun unMute()



    fun release()
}
