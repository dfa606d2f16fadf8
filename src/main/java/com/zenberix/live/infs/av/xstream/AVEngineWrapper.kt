/*
 * Gives AVEngine implementations empty defaults for the room and device callbacks below, so a
 * subclass overrides only the events it handles. It stays abstract, leaving the AVEngine members
 * to subclasses, and adds a helper that posts work to the main thread.
 */
package com.zenberix.live.infs.av.xstream

import android.os.Handler
import android.os.Looper
import com.shijie.devicemanager.DeviceCallback
import com.shijie.room.Room
import com.shijie.room.RoomCallback
import com.zenberix.live.infs.av.AVEngine
import java.nio.ByteBuffer

abstract class AVEngineWrapper : AVEngine, RoomCallback, DeviceCallback {

    /**
     * Builds a new main-looper Handler on each call, so the runnable always runs later on the main
     * thread, even when called from it.
     */
    fun runInMain(runnable: Runnable) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(runnable)
    }

    override fun onRemoteUserJoined(user_id: String?) {
    }

    override fun onRemoteUserLeaved(user_id: String?) {
    }

    override fun onLocalUserLeaved(errorType: Room.EngineErrorTypeT) {
    }

    override fun onRemoteVideoSourceRemoved(user_id: String?, stream_id: String?) {
    }

    override fun onRemoteVideoResize(user_id: String?, stream_id: String?, height: Int, width: Int) {
    }

    override fun onRemoteDataSourceAdded(user_id: String?, stream_id: String?, label: String?) {
    }

    override fun onRemoteDataStreamRemoved(user_id: String?, id: String?) {
    }

    override fun onRemoteDataSourceRemoved(user_id: String?, id: String?) {
    }

    override fun onRemoteDataStreamCreated(user_id: String?, id: String?, label: String?) {
    }

    override fun onDataMessage(user_id: String?, stream_id: String?, label: String?) {
    }

    override fun onSpeakingStatusChanged(userId: String?, isSpeaking: Boolean) {
    }

    /**
     * With this empty default, a rejoin request is ignored unless a subclass overrides it.
     */
    override fun onCallNeedRejoin() {
    }

    override fun onEvent(type: Int, message: String?) {
    }

    /**
     * The empty default drops the audio frame unless a subclass overrides it.
     */
    override fun onAudioFrameStereo(sourceId: ByteBuffer?, sampleRate: Int, channelsNum: Int, numberOfSamples: Int) {
    }

    override fun onAudioMixedMusicFinished() {
    }
}
