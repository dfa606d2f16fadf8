/*
 * Call states that FloatingChatLayout maps to its status text.
 */
package com.ixtavan.ei.message.widget

enum class ChatStatus {
    CALLING,
    WAITING,
    CHATTING,
}
