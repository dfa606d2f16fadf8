/*
 * Serializable payload of collected emoticon records with a timestamp; records defaults to an
 * empty list and needUpdate to true.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CollectionEmoticonInfo : Serializable {
    @SerializedName("timestamp")
    var timestamp: Long = 0

    @SerializedName("records")
    val records = arrayListOf<CollectionEmoticonItem>()

    @SerializedName("needUpdate")
    val needUpdate: Boolean = true

}
