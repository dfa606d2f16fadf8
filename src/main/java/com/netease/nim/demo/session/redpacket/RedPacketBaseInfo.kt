/*
 * Holds a red packet's basic fields under fixed JSON keys for Gson, and implements Serializable so
 * the whole object can be written by Java serialization.
 */
package com.netease.nim.demo.session.redpacket

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field except bodyUrl has a default, so each constructor call must pass bodyUrl, which may
 * be null.
 */
data class RedPacketBaseInfo(
    @SerializedName("number")
    val number: Long = 0L,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("isReceivedMessage")
    val isReceivedMessage: Boolean = false,
    @SerializedName("bodyUrl")
    val bodyUrl: String?
) : Serializable
