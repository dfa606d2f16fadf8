package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @Description 微信信息
 */
data class WeChatInfo(
    @SerializedName("city")
    val city: String = "",
    @SerializedName("country")
    val country: String = "",
    @SerializedName("headImgUrl")
    val headImgUrl: String = "",
    @SerializedName("language")
    val language: String = "",
    @SerializedName("nickName")
    val nickName: String = "",
    @SerializedName("openId")
    val openId: String = "",
    @SerializedName("province")
    val province: String = "",
    @SerializedName("sex")
    val sex: Int = 0 //用户的性别
) : Serializable
