/*
 * Holds launch page settings mapped by Gson and marked Serializable. disabled() is true when url
 * is null or blank, and showTime starts at 1000 when no value is supplied.
 */
package com.ixtavan.ei.common.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetLaunchPageData : Serializable {
    @SerializedName("url")
    var url: String? = ""
    @SerializedName("title")
    var title: String? = ""
    @SerializedName("showTime")
    var showTime: Long = 1000
    @SerializedName("localPath") // 本地图片存储路径
    var localPath: String? = ""
    @SerializedName("fallbackLocalPath") // 本地图片存储路径
    var fallbackLocalPath: String? = ""

    fun disabled(): Boolean {
        return url.isNullOrBlank()
    }

    override fun toString(): String {
        // The text includes the computed disabled() result as well as the stored fields.
        return "GetLaunchPageData(url=$url, title=$title, disabled=${disabled()}, showTime=$showTime, localPath=$localPath, fallbackLocalPath=$fallbackLocalPath)"
    }
}
