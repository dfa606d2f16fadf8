package com.ixtavan.ei.common.event

/**
 * AVCallService 通话结束事件
 *
 */
class AVCallEndEvent
