package com.ixtavan.ei.common.event

/**
 * 通知主界面数据更新
 */
class NotifyMainDataEvent(
    val type: NotifyType
)
