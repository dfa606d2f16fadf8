package com.ixtavan.ei.common.event

// p2p 消息设置勿扰事件
class DoNotDisturbEventForP2P(
    val id: String,
    val enableMessageNotify: Boolean
)
