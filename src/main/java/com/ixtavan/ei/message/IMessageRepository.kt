package com.ixtavan.ei.message

import com.netease.nimlib.sdk.msg.model.RecentContact
import io.reactivex.Flowable

interface IMessageRepository {
    /** The recent contacts the IM keeps, once. */
    fun queryRecentContacts(): Flowable<MutableList<RecentContact>>
}
