package com.netease.nim.demo.event

import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * 会话更新列表UI 事件
 */
class HandlerSessionUpdateViewEvent(val recent: RecentContact){
}
