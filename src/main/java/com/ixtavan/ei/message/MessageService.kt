/*
 * Singleton wrapper over the SDK's MsgServiceObserve. Each method passes its observer and flag
 * through unchanged: true adds the observer, false removes it.
 */
package com.ixtavan.ei.message

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.MessageReceipt
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * The IM observers the session lists register, in one place.
 */
class MessageService private constructor() {

    /**
     * Looked up from NIMClient on every access, so the instance keeps no state of its own.
     */
    private val observe: MsgServiceObserve
        get() = NIMClient.getService(MsgServiceObserve::class.java)

    /**
     * To stop observing, a caller passes the same observer object with false that it registered
     * with true.
     */
    fun observeRecentContact(observer: Observer<List<RecentContact>>, register: Boolean) {
        observe.observeRecentContact(observer, register)
    }

    fun observeMsgStatus(observer: Observer<IMMessage>, register: Boolean) {
        observe.observeMsgStatus(observer, register)
    }

    fun observeRecentContactDeleted(observer: Observer<RecentContact>, register: Boolean) {
        observe.observeRecentContactDeleted(observer, register)
    }

    fun observeMessageReceipt(observer: Observer<List<MessageReceipt>>, register: Boolean) {
        observe.observeMessageReceipt(observer, register)
    }

    companion object {
        private val instance = MessageService()

        @JvmStatic
        fun getInstance(): MessageService = instance
    }
}
