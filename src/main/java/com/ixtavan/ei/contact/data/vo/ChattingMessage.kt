/*
 * Holds one chat message as Gson reads it, with each property bound to the JSON key of the same
 * name. As a data class, it gets value equality, copy and toString.
 */
package com.ixtavan.ei.contact.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default (empty string, 0 or 0L), so Kotlin also generates a no-argument
 * constructor, and callers may leave out any field when building one in code.
 */
data class ChattingMessage(
    /**
     * 消息
     */
    @SerializedName("message") val message: String ="" ,
    /**
     * 消息类型
     */
    @SerializedName("messageType") val messageType: Int = 0,
    /**
     * 消息id
     */
    @SerializedName("messageId") val messageId: String ="",
    /**
     * 客户端id
     */
    @SerializedName("idClient") val idClient: String ="",
    /**
     * 原消息
     */
    @SerializedName("originalInformation") val originalInformation: String ="",
    /**
     * 发送者显示号码
     */
    @SerializedName("senderDisplayNumber") val senderDisplayNumber: String ="",
    /**
     * 会话类型
     */
    @SerializedName("sessionType") val sessionType: Int = 0,
    /**
     * sessionId
     */
    @SerializedName("sessionId") val sessionId: String ="",
    /**
     * imCode
     */
    @SerializedName("imCode") val imCode: String ="",
    /**
     * 会话时间
     */
    @SerializedName("sessionTime") val sessionTime: Long =0L,
    /**
     * 头像
     */
    @SerializedName("avatarThumb") val avatarThumb: String ="",
    /**
     * 名字
     */
    @SerializedName("name") val name: String ="",
    /**
     * 人事状态
     */
    @SerializedName("hrStatus") val hrStatus: String ="",
)
