package com.ixtavan.ei.common.event

/**
 * 创建音视频通话页面
 *
 *
 */
class CreateAVCallPageEvent
