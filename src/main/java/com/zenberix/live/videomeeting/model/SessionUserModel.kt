/*
 * Describes one meeting user: Gson maps userNumber, userName and userAvatar onto number, name and
 * avatar, while status, role, media flags, server timestamp and cid are internal. status and
 * userRole hold the Int codes of UserState and UserRole, and default to Waiting (0) and
 * Participant (0).
 */
package com.zenberix.live.videomeeting.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SessionUserModel(
        @SerializedName(value = "userNumber")
        var number: String,
        @SerializedName(value = "userName")
        var name: String? = "",
        @SerializedName(value = "userAvatar")
        var avatar: String? = "",
        internal var status: Int = UserState.Waiting.type,
        internal var userRole: Int = UserRole.Participant.type,
        internal var audioOn: Boolean = false, //用户audio打开？
        internal var videoOn: Boolean = false, //用户video打开？
        internal var serverTime: Long = 0, //server时间戳
        internal var cid: String? = ""
) : Serializable {
    // serverTime and cid are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other yields a null class here, so the check fails and equals returns false.
        if (javaClass != other?.javaClass) return false

        other as SessionUserModel

        if (number != other.number) return false
        if (name != other.name) return false
        if (avatar != other.avatar) return false
        if (status != other.status) return false
        if (userRole != other.userRole) return false
        if (audioOn != other.audioOn) return false
        if (videoOn != other.videoOn) return false

        return true
    }

    /**
     * Folds the same seven fields that equals compares, so two copies that differ only in
     * serverTime or cid hash alike; a null name or avatar adds 0.
     */
    override fun hashCode(): Int {
        var result = number.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + status
        result = 31 * result + userRole
        result = 31 * result + audioOn.hashCode()
        result = 31 * result + videoOn.hashCode()
        return result
    }

}
