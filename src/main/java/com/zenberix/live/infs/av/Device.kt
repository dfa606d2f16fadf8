/*
 * Controls local audio: muting device input and switching playback to the speaker.
 */
package com.zenberix.live.infs.av

interface Device {
    /**
     * 静音设备输入
     */
    fun mute()

    /**
     * 取消静音设备输入
     */
    fun unMute()

    /**
     * 切换到扬声器播放声音
     */
    fun enableSpeaker(enable: Boolean)

    /**
     * 是否打开扬声器播放
     */
    fun isSpeaker(): Boolean
}
