/*
 * Serializable holder for one picture result: its source address, size, name, extension, and the
 * message and session it came from, with every field defaulting to empty or zero.
 */
package com.netease.nim.uikit.business.search.data

import com.netease.nim.uikit.business.session.helper.MessageHelper
import java.io.Serializable

class WatchPictureData(
    /**
     *图片地址
     */
    var originUrl: String = "",
    /**
     *  文件大小
     */
    var fileSize: Long = 0,
    /**
     * 文件名
     */
    var fileName: String = "",
    /**
     * 文件后缀
     */
    var extension: String = "",
    /**
     * 消息id
     */
    var messageId: String = "",
    var sessionTime: Long = 0,

    var sessionId: String = "",

    var sessionType: Int = 0
) : Serializable {


    /**
     * Computed on each call by passing originUrl to MessageHelper; no thumbnail address is stored.
     */
    fun getThumbUrl(): String {
        return MessageHelper.getThumbUrlByOriginUrl(originUrl)
    }

}
