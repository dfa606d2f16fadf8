package com.zenberix.live.infs.av.xstream

import com.shijie.devicemanager.DeviceManager
import com.zenberix.live.infs.av.Device
import com.zenberix.live.infs.log.ZenbeRixLog

class XStreamDeviceImpl(
        private val deviceManager: DeviceManager,
        /**
         * Starts as the speaker state the engine set up deviceManager with, then holds the last
         * value passed to enableSpeaker. It is never read back from deviceManager.
         */
        private var enableSpeaker: Boolean) : Device {

    /**
     * 是否打开扬声器
     */
    override fun enableSpeaker(enable: Boolean) {
        ZenbeRixLog.i("XStreamDeviceImpl", if (enable) "开启扬声器" else "关闭扬声器")
        enableSpeaker = enable
        deviceManager.setSpeaker(enable)
    }

    override fun isSpeaker(): Boolean {
        return enableSpeaker
    }

    /**
     * Mutes the microphone whatever the speaker flag, so unMute always acts on the same device.
     */
    override fun mute() {
        ZenbeRixLog.i("XStreamDeviceImpl", "mute")
        deviceManager.muteMicrophone()
    }

    override fun unMute() {
        ZenbeRixLog.i("XStreamDeviceImpl", "unMute")
        deviceManager.unMuteMicrophone()
    }
}
