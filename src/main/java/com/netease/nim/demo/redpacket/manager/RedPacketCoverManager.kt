/*
 * A lazily created single instance reads and writes the chosen cover straight through the stored
 * RedPacketCoverModel, so setting the cover goes through the model's saving setter.
 */
package com.netease.nim.demo.redpacket.manager

import com.ixtavan.ei.common.data.vo.RedPacketCover
import com.ixtavan.ei.library.storage.BaseModelManager

class RedPacketCoverManager :
    BaseModelManager<RedPacketCoverModel>(RedPacketCoverModel::class.java) {
    companion object {
        @JvmStatic
        val instance by lazy {
            RedPacketCoverManager()
        }
    }


    var currentCover: RedPacketCover?
        get() {
            return model.currentCover
        }
        set(value) {
            model.currentCover = value
        }
}
