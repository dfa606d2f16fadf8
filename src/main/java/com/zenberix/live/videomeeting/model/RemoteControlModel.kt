/*
 * Gson-mapped remote control entry: the JSON userNumber lands in number, alongside a type string
 * and the audio and video on flags.
 */
package com.zenberix.live.videomeeting.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RemoteControlModel(
        @SerializedName(value = "userNumber")
        var number: String,
        @SerializedName(value = "type")
        var type: String,
        @SerializedName(value = "audioOn")
        var audioOn: Boolean,
        @SerializedName(value = "videoOn")
        var videoOn: Boolean
) : Serializable
