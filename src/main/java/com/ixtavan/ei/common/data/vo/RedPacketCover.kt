/*
 * Serializable Gson model for one red packet cover, with its number, type, images and name.
 */
package com.ixtavan.ei.common.data.vo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming members that Gson reflection and Java
 * serialization read.
 */
@Keep
data class RedPacketCover(
    @SerializedName("number")
    val number: Long = 0,
    @SerializedName("belongType")
    val belongType: Int = 0,
    @SerializedName("headerUrl")
    val headerUrl: String = "",
    @SerializedName("bodyUrl")
    val bodyUrl: String = "",
    @SerializedName("coverName")
    val coverName: String = ""
) : Serializable
