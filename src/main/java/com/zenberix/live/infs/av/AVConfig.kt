/*
 * Holds engine settings, built by running a configuration lambda on a Builder whose defaults stand
 * for any field it leaves unset, then passing every field positionally to the constructor.
 */
package com.zenberix.live.infs.av

data class AVConfig(
        val width: Int,
        val height: Int,
        val bitrate: Int,
        val spatialLayers: Int,
        val xStreamConfigs: String?,
        val serverAddress: String?,
        val localVideoOrientation: Int,
        var videoCaptureWidth: Int,
        var videoCaptureHeight: Int,
        var captureFrameRate: Int,
        var logPath: String,
        var appLogPath: String,
        var enableSpeaker: Boolean = true,
        var autoRequest: Boolean = true,
        var clientRole: Int,
        var videoType: PlayoutStreamType,
){
    /**
     * Builder defaults differ from the constructor's: autoRequest and enableSpeaker start false
     * here, though the constructor defaults both to true.
     */
    class Builder {
        var autoRequest: Boolean = false
        var enableSpeaker: Boolean = false
        var localVideoOrientation: Int = 0
        var videoWidth = 320
        var videoHeight = 240
        var bitrate = 204800
        var spatialLayers = 2
        var xStreamConfigs: String=""
        var serverAddress: String =""
        var videoCaptureWidth=320
        var videoCaptureHeight=240
        var captureFrameRate: Int = 60
        var logPath = ""
        var appLogPath =""
        /**
         * Stored as the enum's position, so CLIENT_ROLE_VIEWER gives 2, and reordering ClientRole
         * changes the stored value.
         */
        var clientRole = ClientRole.CLIENT_ROLE_VIEWER.ordinal
        var videoType: PlayoutStreamType = PlayoutStreamType.VOICE

        fun build(): AVConfig {
            return AVConfig(
                    videoWidth, videoHeight, bitrate, spatialLayers, xStreamConfigs, serverAddress, localVideoOrientation,
                    videoCaptureWidth, videoCaptureHeight, captureFrameRate, logPath, appLogPath, enableSpeaker,
                    autoRequest, clientRole, videoType
            )
        }
    }

    companion object {
        /**
         * Example: build { videoWidth = 640 } yields width 640, with every other field at its
         * Builder default.
         */
        fun build(builder: Builder.() -> Unit): AVConfig {
            return Builder().apply(builder).build()
        }
    }

    /**
     * The type value is explicit and differs from the ordinal for MEDIA, whose ordinal is 1 but
     * whose type is 3.
     */
    enum class PlayoutStreamType(val type: Int) {
        VOICE(0),
        MEDIA(3),
    }

    enum class ClientRole {
        CLIENT_ROLE_UNKNOWN,
        CLIENT_ROLE_COHOST,
        CLIENT_ROLE_VIEWER,
        CLIENT_ROLE_ATTENDEE
    }
}
