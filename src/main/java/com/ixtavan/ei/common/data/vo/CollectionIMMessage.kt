package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum

/**
 * 需要收藏的消息
 */
class CollectionIMMessage(
    @SerializedName("scene")
    val scene: String = "",
    @SerializedName("from")
    val from: String = "",
    @SerializedName("time")
    val time: Long = 0,
    @SerializedName("type")
    val type: Int = MsgTypeEnum.text.value,
    @SerializedName("sessionId")
    val sessionId: String = "",
    @SerializedName("sessionName")
    val sessionName: String = "",
    @SerializedName("userBirth")
    val userBirth: String = "",
    @SerializedName("flow")
    val flow: String = "",
    @SerializedName("text")
    val text: String = "",
    @SerializedName("geo")
    val geo: String = "",
    @SerializedName("messageContent")
    val messageContent: String = "",
    @SerializedName("idClient")
    val idClient: String = "",
    @SerializedName("idServer")
    val idServer: String = "",
    @SerializedName("custom")
    val custom: String = "",
    @SerializedName("localCustom")
    val localCustom: String = ""
)
