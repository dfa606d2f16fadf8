/*
 * Runs one audio/video session on the shijie SDK. The constructor sets up logging, a DeviceManager
 * for capture and playout, a RenderManager, and a Room built on the device manager's native
 * instance, then wraps them as the device, player and recorder that callers use. joinRoom stores
 * the local user and room ids and joins with a profile built from avConfig. The engine registers
 * itself as callback on both DeviceManager and Room, and forwards camera, mic, remote-stream,
 * freeze and volume events through runInMain to the recorder for the local side or the player for
 * remote users. release frees player and recorder before destructXStream tears down the SDK
 * objects and calls SystemUtil.UnInit.
 */
package com.zenberix.live.infs.av.xstream

import android.app.Application
import com.shijie.devicemanager.DeviceManager
import com.shijie.rendermanager.RenderManager
import com.shijie.room.Room
import com.shijie.room.RoomCallback
import com.shijie.utils.SystemUtil
import com.zenberix.live.infs.av.AVConfig
import com.zenberix.live.infs.av.Device
import com.zenberix.live.infs.av.Player
import com.zenberix.live.infs.av.Recorder
import com.zenberix.live.infs.av.model.UserVolume
import com.zenberix.live.infs.log.ZenbeRixLog
import java.io.File

/**
 * XStream 引擎
 */
class XStreamEngine(private val application: Application, private val avConfig: AVConfig) : AVEngineWrapper() {

    companion object {
        const val DEFAULT_APP_KEY = "YOUR_APP_KEY"
        const val Tag = "XStreamEngine"
    }

    /**
     * Both ids stay null until joinRoom sets them, and they are never cleared afterwards.
     */
    private var roomId: String? = null
    /**
     * Compared with event user ids to split local events from remote ones; before joinRoom it is
     * null, so a freeze event with a null userId goes to the recorder and every other event goes
     * to the player.
     */
    private var userId: String? = null
    private val deviceManager: DeviceManager
    private val renderManager: RenderManager
    private val room: Room
    /**
     * Assigned once in init; the callbacks cast player and recorder to XStreamPlayerImpl and
     * XStreamRecorderImpl, so they must keep those concrete types.
     */
    override val device: Device
    override val player: Player
    override val recorder: Recorder

    init {

        // Must run before SystemUtil.Init, because it fills in the empty logPath and appLogPath in
        // avConfig that Init reads.
        initLogPathFile()

        ZenbeRixLog.d(Tag, "init")
        SystemUtil.Init(application, null, 4003, avConfig.logPath, avConfig.appLogPath)

        // Only AVConfig VOICE maps to the VOICE playout stream type; any other videoType selects
        // MEDIA.
        deviceManager = DeviceManager(application, if (avConfig.videoType == AVConfig.PlayoutStreamType.VOICE)
            DeviceManager.PlayoutStreamType.VOICE else
            DeviceManager.PlayoutStreamType.MEDIA)
        // Makes this engine the receiver of device events such as onCameraStarted and
        // onMicStartFailed.
        deviceManager.attachCallback(this)
        deviceManager.enableRotation(true)

        deviceManager.setOrientation(avConfig.localVideoOrientation, 0)
        deviceManager.setTargetVideo(
            avConfig.videoCaptureHeight, avConfig.videoCaptureWidth, avConfig.captureFrameRate)

        // The same enableSpeaker flag is also handed to XStreamDeviceImpl below.
        deviceManager.setSpeaker(avConfig.enableSpeaker)
        deviceManager.startAudioPlayoutDevice()
        deviceManager.enableHeadsetPlugAutoHandler(true)
        deviceManager.unMuteSpeaker()

        renderManager = RenderManager(application)
        // The room is built on the device manager's native instance, so deviceManager has to exist
        // first, and destructXStream destroys the room before the device manager.
        room = Room(application, deviceManager.nativeInstance)
        room.attachCallback(this)

        device = XStreamDeviceImpl(deviceManager, avConfig.enableSpeaker)
        // Player and recorder share the same room and renderManager; only the recorder also gets
        // deviceManager.
        player = XStreamPlayerImpl(room, renderManager)
        recorder = XStreamRecorderImpl(room, renderManager, deviceManager)
    }

    /**
     * Size, bitrate, spatial layers, server address, auto-request and the extra JSON config come
     * from avConfig. Adaptive resolution off, key frame interval 0, six participants and two
     * temporal layers are fixed here. userNumber is the user id passed from joinRoom.
     */
    private fun createProfile(userNumber: String): Room.Profile {
        val profile = Room.Profile()
        profile.videoWidth = avConfig.width
        profile.videoHeight = avConfig.height
        profile.sendMaxBitrate = avConfig.bitrate
        profile.externalJsonConfig = avConfig.xStreamConfigs
        profile.spatialLayers = avConfig.spatialLayers
        profile.enableAdaptiveResolution = false
        profile.clientRole = getClientRole()
        profile.keyFrameInterval = 0
        profile.participantsNumber = 6
        profile.autoRequestStream = avConfig.autoRequest
        profile.temporalLayers = 2
        profile.serverAddress = avConfig.serverAddress
        profile.dataChannelTemplatePath = "/sdcard/data"
        profile.userNumber = userNumber
        return profile
    }

    /**
     * Stops volume monitoring and leaves the room before detaching and destroying it, then stops
     * and frees the device manager the room was built on, then the renderer. SystemUtil.UnInit
     * comes last and undoes the constructor's Init. Nothing in this class recreates these objects
     * afterwards.
     */
    private fun destructXStream() {
        room.stopVolumeMonitor()
        room.leaveRoom()
        room.detachCallback()
        room.destroy()
        deviceManager.stopAudioDevice()
        deviceManager.detachCallback()
        deviceManager.destroy()
        renderManager.destroy()
        SystemUtil.UnInit()
    }

    /**
     * avConfig.clientRole is an Int matched against AVConfig.ClientRole ordinals. A value equal to
     * CLIENT_ROLE_COHOST.ordinal yields Room CLIENT_ROLE_COHOST, and a number that matches no
     * ordinal, such as -1, falls back to viewer.
     */
    private fun getClientRole(): Room.ClientRole = when {
        avConfig.clientRole == AVConfig.ClientRole.CLIENT_ROLE_VIEWER.ordinal -> {
            Room.ClientRole.CLIENT_ROLE_VIEWER
        }
        avConfig.clientRole == AVConfig.ClientRole.CLIENT_ROLE_ATTENDEE.ordinal -> {
            Room.ClientRole.CLIENT_ROLE_ATTENDEE
        }
        avConfig.clientRole == AVConfig.ClientRole.CLIENT_ROLE_COHOST.ordinal -> {
            Room.ClientRole.CLIENT_ROLE_COHOST
        }
        avConfig.clientRole == AVConfig.ClientRole.CLIENT_ROLE_UNKNOWN.ordinal -> {
            Room.ClientRole.CLIENT_ROLE_UNKNOWN
        }
        else -> Room.ClientRole.CLIENT_ROLE_VIEWER
    }


    /**
     * When a path is null or empty it defaults under filesDir, such as
     * filesDir/zenberix_logs/xstream. Only logPath is created here, and a failed mkdirs is just
     * logged, so init carries on.
     */
    private fun initLogPathFile() {
        if (this.avConfig.logPath.isNullOrEmpty()) {
            this.avConfig.logPath = "${application.filesDir.absolutePath}${File.separator}zenberix_logs${File.separator}xstream"
        }

        if (this.avConfig.appLogPath.isNullOrEmpty()) {
            this.avConfig.appLogPath = "${application.filesDir.absolutePath}${File.separator}logs"
        }

        val file = File(this.avConfig.logPath)
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ZenbeRixLog.d(Tag, "mkdir failed")
            }
        }
    }

    /**
     * The ids are stored before joining so the volume and freeze callbacks can tell local from
     * remote users. The audio send cap is 20 * 1024 = 20480.
     */
    override fun joinRoom(userId: String, roomId: String) {
        this.userId = userId
        this.roomId = roomId
        ZenbeRixLog.d(Tag, "joinRoom")
        room.joinRoom(roomId, userId, createProfile(userId), DEFAULT_APP_KEY)
        room.startVolumeMonitor(200)
        room.setAudioSendMaxBitrate(20 * 1024)
    }

    /**
     * The camera, mic and local-join callbacks only log and then pass the event to the recorder
     * through runInMain.
     */
    override fun onCameraStartFailed() {
        ZenbeRixLog.d(Tag, "onCameraStartFailed")
        runInMain {
            (recorder as XStreamRecorderImpl).onCameraStartFailed()
        }
    }

    override fun onCameraStarted() {
        ZenbeRixLog.d(Tag, "onCameraStarted")
        runInMain {
            (recorder as XStreamRecorderImpl).onCameraStared()
        }
    }

    override fun onCameraStopped() {
        ZenbeRixLog.d(Tag, "onCameraStopped")
        runInMain {
            (recorder as XStreamRecorderImpl).onCameraStop()
        }
    }

    /**
     * Only userId reaches the player; streamId and options are dropped, and this event is not
     * logged.
     */
    override fun onFirstVideoFrameReceived(userId: String, streamId: String, options: String) {
        runInMain {
            (player as XStreamPlayerImpl).onFirstVideoFrameReceived(userId)
        }
    }

    override fun onLocalUserJoined() {
        ZenbeRixLog.d(Tag, "onLocalUserJoined")
        runInMain {
            (recorder as XStreamRecorderImpl).onLocalUserJoined()
        }
    }

    /**
     * Only logged; nothing is forwarded to the player or recorder.
     */
    override fun onLoginSuccessed() {
        ZenbeRixLog.d(Tag, "xstream engine login success")
    }

    override fun onMicStartFailed() {
        ZenbeRixLog.d(Tag, "onMicStartFailed")
        runInMain {
            (recorder as XStreamRecorderImpl).onMicStartFailed()
        }
    }

    /**
     * Unlike onRemoteVideoSourceAdded, the third argument is not passed on to the player.
     */
    override fun onRemoteAudioSourceAdded(userId: String, streamId: String, p2: String) {
        ZenbeRixLog.d(Tag, "onRemoteAudioSourceAdded | userId: $userId")
        runInMain {
            (player as XStreamPlayerImpl).onRemoteAudioSourceAdded(userId, streamId)
        }
    }

    override fun onRemoteAudioSourceRemoved(userId: String, streamId: String) {
        ZenbeRixLog.d(Tag, "onRemoteAudioSourceRemoved | userId: $userId | streamId: $streamId")
        runInMain {
            (player as XStreamPlayerImpl).onRemoteAudioSourceRemoved(userId, streamId)
        }
    }

    override fun onRemoteVideoSourceAdded(userId: String, streamId: String, p2: String) {
        ZenbeRixLog.d(Tag, "onRemoteVideoSourceAdded | userId: $userId")
        runInMain {
            (player as XStreamPlayerImpl).onRemoteVideoSourceAdded(userId, streamId , p2)
        }
    }

    override fun onRemoteVideoStreamCreated(userId: String, streamId: String, userSetting: String) {
        ZenbeRixLog.d(Tag, "onRemoteVideoStreamCreated | userId: $userId | streamId : $streamId | streamSetting : $userSetting")
        runInMain {
            (player as XStreamPlayerImpl).onRemoteVideoStreamCreated(userId, streamId , userSetting)
        }
    }

    override fun onRemoteVideoStreamRemoved(userId: String, streamId: String) {
        ZenbeRixLog.d(Tag, "onRemoteVideoStreamRemoved | userId: $userId | streamId : $streamId")
        runInMain {
            (player as XStreamPlayerImpl).onRemoteVideoStreamRemoved(userId, streamId)
        }
    }

    override fun onRemoteVideoStreamUpdated(userId: String, streamId: String, userSetting: String) {
        ZenbeRixLog.d(Tag, "onRemoteVideoStreamUpdated | userId: $userId | streamId : $streamId | streamSetting : $userSetting")
        runInMain {
            (player as XStreamPlayerImpl).onRemoteVideoStreamUpdated(userId, streamId , userSetting)
        }
    }

    override fun onStreamVideoFreezed(s: String?, userId: String?, catonTime: Int) {
        runInMain {
            // The comparison runs inside the runInMain block, so it reads this.userId when the
            // block executes, not when the event arrives; s is unused.
            if (userId == this.userId) {
                (recorder as XStreamRecorderImpl).onStreamVideoCaton(catonTime)
            } else {
                (player as XStreamPlayerImpl).onStreamVideoCaton(catonTime)
            }
        }
    }

    override fun onUsersVolumeChanged(usersVolumes: Array<RoomCallback.UserVolume>) {
        // Creates one UserVolume and one runInMain call per entry, and compares the id before
        // posting. For three entries that include the local user, this makes one recorder call and
        // two player calls.
        for (userVolume in usersVolumes) {
            val avUserVolume = UserVolume(userVolume.uid, userVolume.volume)
            if (avUserVolume.userId == userId) {
                runInMain {
                    (recorder as XStreamRecorderImpl).onUsersVolumeChanged(avUserVolume)
                }
            } else {
                runInMain {
                    (player as XStreamPlayerImpl).onUsersVolumeChanged(avUserVolume)
                }
            }
        }
    }

    /**
     * Player and recorder are released first, while the room and renderManager they were built on
     * still exist.
     */
    override fun release() {
        player.release()
        recorder.release()
        destructXStream()
    }

    override fun onError(s: String?, errorType: Room.EngineErrorTypeT?) {

    }

}
