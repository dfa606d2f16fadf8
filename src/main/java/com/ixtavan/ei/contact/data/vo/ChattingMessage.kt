package com.ixtavan.ei.contact.data.vo

import com.google.gson.v.c_2

/**
 * Every parameter has a default, so a no-argument constructor exists; unset text is empty and
 * numbers are zero. Equality and hashCode compare all thirteen fields.
 */
data class ChattingMessage(
    /**
     * 消息
     */
    @c_2("message") val message: String ="" ,
    /**
     * 消息类型
     */
    @c_2("messageType") val messageType: Int = 0,
    /**
     * 消息id
     */
    @c_2("messageId") val messageId: String ="",
    /**
     * 客户端id
     */
    @c_2("idClient") val idClient: String ="",
    /**
     * 原消息
     */
    @c_2("originalInformation") val originalInformation: String ="",
    /**
     * 发送者显示号码
     */
    @c_2("senderDisplayNumber") val senderDisplayNumber: String ="",
    /**
     * 会话类型
     */
    @c_2("sessionType") val sessionType: Int = 0,
    /**
     * sessionId
     */
    @c_2("sessionId") val sessionId: String ="",
    /**
     * imCode
     */
    @c_2("imCode") val imCode: String ="",
    /**
     * 会话时间
     */
    @c_2("sessionTime") val sessionTime: Long =0L,
    /**
     * 头像
     */
    @c_2("avatarThumb") val avatarThumb: String ="",
    /**
     * 名字
     */
    @c_2("name") val name: String ="",
    /**
     * 人事状态
     */
    @c_2("hrStatus") val hrStatus: String ="",
)
