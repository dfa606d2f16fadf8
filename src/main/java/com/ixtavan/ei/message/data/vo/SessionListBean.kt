package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName
import com.netease.nimlib.sdk.uinfo.model.UserInfo
import java.io.Serializable

/**
 * A session's owner as the backend describes it (a colleague, a service account, a system account
 * or a team robot), keyed by its IM account (imCode). The UIKit's user info provider hands these
 * out, so every caller casts its user info to this class.
 */
data class SessionListBean(
    @SerializedName("imCode") val imCode: String = "",
    @SerializedName("name") private val nameValue: String? = "",
    @SerializedName("avatar") private val avatarValue: String? = "",
    @SerializedName("displayNumber") val displayNumber: String = "",
    @SerializedName("name_bj") val name_bj: String = "",
    @SerializedName("departmentPathName") val departmentPathName: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("hrStatus") val hrStatus: String = "",
    @SerializedName("domain") val domain: String = "",
    /** 1 colleague, 2 service account, 3 system account, 4 robot */
    @SerializedName("sessionType") val sessionType: Int = TYPE_PERSON,
    @SerializedName("medals") val medals: List<Int>? = emptyList(),
    /** false until the colleague has signed in to the app once */
    @SerializedName("activated") val activated: Boolean = true
) : UserInfo, Serializable {

    val isPerson: Boolean get() = sessionType == TYPE_PERSON
    val isServiceNum: Boolean get() = sessionType == TYPE_SERVICE
    val isSystemNum: Boolean get() = sessionType == TYPE_SYSTEM
    val isRobot: Boolean get() = sessionType == TYPE_ROBOT

    override fun getAccount(): String = imCode
    override fun getName(): String = nameValue ?: ""
    override fun getAvatar(): String = avatarValue ?: ""

    companion object {
        const val TYPE_PERSON = 1
        const val TYPE_SERVICE = 2
        const val TYPE_SYSTEM = 3
        const val TYPE_ROBOT = 4
    }
}
