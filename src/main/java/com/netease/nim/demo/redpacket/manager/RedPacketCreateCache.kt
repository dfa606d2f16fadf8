/*
 * Groups a red packet creation request with its content, target session id and type, and a time.
 * Every field has a default: P2P for the session type and 0 for the time.
 */
package com.netease.nim.demo.redpacket.manager

import com.ixtavan.ei.message.data.vo.RedPacketCreateBean
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

class RedPacketCreateCache(
    val redPacketCreateBean: RedPacketCreateBean = RedPacketCreateBean(),
    val redPacketContent:String = "",
    val redPacketSessionId: String = "",
    val redPacketSessionType: SessionTypeEnum = SessionTypeEnum.P2P,
    val redPacketCacheTime: Long = 0
)
