package com.ixtavan.ei.message.data.vo

/**
 * Codes are strings and not in declaration order, so match on type, never on ordinal.
 */
enum class SessionAllTypeEnum(val type: String) {
    PERSON("1"), // 单聊
    SYSTEM("6"), // 系统通知
    SERVICE("4"), // 服务号
    TEAM("0") // 群聊
}
