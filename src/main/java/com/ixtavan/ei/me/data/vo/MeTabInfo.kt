/*
 * Gson model for a short profile: name, number, avatars, signature, medal ids, plus helpPage and
 * entranceGuardUrl strings. Unlike EmployeeDetail, it is not Serializable and has no toString
 * override. medals is the only nullable field.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

class MeTabInfo(
    @SerializedName("name") val name: String = "",
    @SerializedName("displayNumber") val displayNumber: String = "",
    @SerializedName("imCode") val imCode: String = "",
    @SerializedName("departmentPathName") val departmentPathName: String = "",
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("avatarThumb") val avatarThumb: String = "",
    @SerializedName("signature") val signature: String = "",
    @SerializedName("helpPage") val helpPage: String = "",
    @SerializedName("medals") val medals: List<Int>? = emptyList(),
    @SerializedName("entranceGuardUrl") val entranceGuardUrl: String = ""

)
