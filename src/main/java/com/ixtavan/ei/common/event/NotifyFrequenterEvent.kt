package com.ixtavan.ei.common.event

/**
 * @describe 通知常用联系人页面刷新
 */
class NotifyFrequenterEvent
