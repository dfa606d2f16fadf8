/*
 * Persisted holder for the cached red packet; assigning it saves immediately.
 */
package com.netease.nim.demo.redpacket.manager

import com.ixtavan.ei.library.storage.BaseModel

class RedPacketModel : BaseModel() {
    var redPacketCreateCache = RedPacketCreateCache()//已经创建的红包
        set(value) {
            field = value
            save()
        }
}
