/*
 * Records a speaker by speakerId and userNumber, both mapped by Gson and defaulting to empty
 * strings, along with an internal server timestamp and cid that are kept outside equality.
 */
package com.zenberix.live.videomeeting.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SpeakerModel(
        @SerializedName(value = "speakerId")
        var speakerId: String = "",
        @SerializedName(value = "userNumber")
        var number: String = "",
        internal var serverTime: Long = 0, //server时间戳
        internal var cid: String = ""
) : Serializable {
    // only speakerId and number take part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SpeakerModel

        if (speakerId != other.speakerId) return false
        if (number != other.number) return false

        return true
    }

    /**
     * Hashes only the two compared fields, so copies that differ just in serverTime or cid keep
     * the same hash.
     */
    override fun hashCode(): Int {
        var result = speakerId.hashCode()
        result = 31 * result + number.hashCode()
        return result
    }

}
