package com.ixtavan.ei.common.event

/**
 * 退出登录事件
 */

class LogoutEvent
