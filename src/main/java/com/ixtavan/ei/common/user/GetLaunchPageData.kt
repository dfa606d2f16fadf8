package com.ixtavan.ei.common.user

import com.google.gson.v.c_2
import java.io.Serializable

class GetLaunchPageData : Serializable {
    @c_2("url")
    var url: String? = ""
    @c_2("title")
    var title: String? = ""
    @c_2("showTime")
    var showTime: Long = 1000
    @c_2("localPath") // 本地图片存储路径
    var localPath: String? = ""
    @c_2("fallbackLocalPath") // 本地图片存储路径
    var fallbackLocalPath: String? = ""

    /**
     * A null or blank url marks the launch page as disabled.
     */
    fun disabled(): Boolean {
        return url.isNullOrBlank()
    }

    override fun toString(): String {
        return "GetLaunchPageData(url=$url, title=$title, disabled=${disabled()}, showTime=$showTime, localPath=$localPath, fallbackLocalPath=$fallbackLocalPath)"
    }
}
