/*
 * Declares local capture and publishing: attaching camera and microphone, previewing into a view,
 * beauty filters, camera switching, resolution and send bitrate, plus event streams for volume and
 * publishing trouble.
 */
package com.zenberix.live.infs.av

import com.zenberix.live.infs.av.model.UserVolume
import com.zenberix.live.infs.av.view.PlayerView

import io.reactivex.Flowable
import io.reactivex.subjects.ReplaySubject

/**
 * getObservableOfVolume returns a Flowable, which does not replay, while the volume-change and
 * trouble getters return ReplaySubjects that give late subscribers earlier values.
 */
interface Recorder {

    fun attachCamera()

    fun detachCamera()

    fun attachMic()

    fun detachMic()

    /**
     * These report attachment and publishing state alongside the matching attach, detach, publish
     * and stop calls.
     */
    fun cameraAttached(): Boolean

    fun micAttached(): Boolean

    fun publish()

    fun stopPublish()

    fun publishing():Boolean

    fun setPreview(view: PlayerView)

    fun attachAudioWithOption(option: String)

    /**
     * 开启美颜,图层滤镜，根据含义作出取舍
     */
    fun openBeautyFilter()

    /**
     * 关闭美颜图层滤镜
     */
    fun closeBeautyFilter()

    /**
     * 前后摄像头切换
     */
    fun switchCamera()

    fun setResolution(width: Int, height: Int, frameRate: Int)

    fun release()

    /**
     * 声音大小
     */
    fun getObservableOfVolume(): Flowable<Int>

    /**
     * 声音变更
     */
    fun getObservableOfVolumeChange(): ReplaySubject<UserVolume>

    /**
     * 推流出问题
     */
    fun getObservableOfVideoCaton(): ReplaySubject<Int>

    fun setVideoSendMaxBitrate(bitrate: Int)

}
