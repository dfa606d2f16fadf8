/*
 * Holds the chosen red packet cover and calls save after every assignment, including an assignment
 * of null.
 */
package com.netease.nim.demo.redpacket.manager

import com.ixtavan.ei.common.data.vo.RedPacketCover
import com.ixtavan.ei.library.storage.BaseModel

/**
 * @FileDescription:红包封面model
 */
class RedPacketCoverModel :BaseModel() {
    var currentCover:RedPacketCover? = null
        set(value) {
            field = value
            save()
        }
}
