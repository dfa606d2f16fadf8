package com.ixtavan.ei.message.utils

import java.util.Collections

/**
 * Remembers the picture-and-text messages still being sent (their images upload first), so the
 * message list does not show them as failed meanwhile.
 */
object PicAndTextMsgSendingManager {

    private val sending: MutableSet<String> = Collections.synchronizedSet(HashSet())

    @JvmStatic
    fun recordPicAndTextMsgSendingState(uuid: String) {
        sending.add(uuid)
    }

    @JvmStatic
    fun removePicAndTextMsgSendingState(uuid: String) {
        sending.remove(uuid)
    }

    @JvmStatic
    fun isPicAndTextMsgSending(uuid: String): Boolean = sending.contains(uuid)
}
