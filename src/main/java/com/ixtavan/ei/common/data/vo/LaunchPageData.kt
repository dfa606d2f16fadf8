/*
 * Mutable, Serializable launch-page entry read by Gson: nullable url and title, time values held
 * as Long and zero by default, plus display count and id.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Unlike the other fields, localPath maps to the "ex_localPath" key, and like url and title it may
 * be null despite its empty default.
 */
data class LaunchPageData(
    @SerializedName("url")
    var url: String? = "",
    @SerializedName("title")
    var title: String? = "",
    @SerializedName("showTime")
    var showTime: Long = 0,
    @SerializedName("startTime")
    var startTime: Long = 0,
    @SerializedName("endTime")
    var endTime: Long = 0,
    @SerializedName("appDisplayTimes")
    var appDisplayTimes: Int = 0,
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("ex_localPath")
    var localPath: String? = ""
) : Serializable
