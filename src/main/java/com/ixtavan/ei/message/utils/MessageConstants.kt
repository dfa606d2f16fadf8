package com.ixtavan.ei.message.utils

/**
 * Constants of the message part.
 */
object MessageConstants {
    /** The system settings screen (WJRouter path). */
    const val ROUTE_SETTING = "setting://main"

    /** The notification channel of the messages. */
    const val PUSH_CHANNEL_NAME = "Messages"
}
