package com.ixtavan.ei.contact.data.vo

/**
 * What a detail search looks for: people, chat records (of ordinary sessions, or with service and
 * system accounts), teams, service accounts or system accounts; [content] is its name in the hint.
 */
enum class SearchEntry(val content: String) {
    CONTACT("联系人"), CHAT("聊天记录"), CHAT_SERVICE_SYSTEM("聊天记录"), TEAM("群组"), SERVICE_NUMBER("服务号"), SYSTEM_NUMBER("系统号")
}
