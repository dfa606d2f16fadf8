/*
 * Singleton reading recent sessions from the IM store. The blocking query runs only when the
 * Flowable is subscribed, on the subscriber's scheduler, and a null answer becomes an empty
 * mutable list.
 */
package com.ixtavan.ei.message

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.RecentContact
import io.reactivex.Flowable

class MessageRepository private constructor() : IMessageRepository {

    override fun queryRecentContacts(): Flowable<MutableList<RecentContact>> {
        return Flowable.fromCallable {
            NIMClient.getService(MsgService::class.java).queryRecentContactsBlock()?.toMutableList() ?: mutableListOf()
        }
    }

    companion object {
        private val instance = MessageRepository()

        @JvmStatic
        fun getInstance(): MessageRepository = instance
    }
}
