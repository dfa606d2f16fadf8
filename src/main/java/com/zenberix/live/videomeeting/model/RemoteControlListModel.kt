/*
 * Gson maps the JSON array under the key remoteControl into a list of RemoteControlModel entries.
 */
package com.zenberix.live.videomeeting.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RemoteControlListModel(
        @SerializedName(value = "remoteControl")
        var remoteControlModel: List<RemoteControlModel>
) : Serializable
