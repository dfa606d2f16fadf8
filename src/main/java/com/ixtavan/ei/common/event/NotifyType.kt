package com.ixtavan.ei.common.event

/**
 * 通知类型:0-置顶或者免打扰发生变化
 * 1-草稿信息发生变化
 *2-会话组信息发生变化
 * 3-备注信息发生变化
 */
enum class NotifyType {
    /**
     * Declaration order gives ordinals 0 to 3 matching the codes above; reordering shifts them.
     */
    TOP_OR_DISTURB,
    DRAFT,
    SESSION_GROUP,
    REMARK
}
