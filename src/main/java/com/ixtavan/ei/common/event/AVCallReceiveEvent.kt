package com.ixtavan.ei.common.event

/**
 * AVCallService 用户接听事件
 */
class AVCallReceiveEvent
