/*
 * Relays chat events from the live room's chat view model to a ChatView as list notifications,
 * delivered on the Android main thread. setRouter must run before subscribe or the messages and
 * count getters, since each reads the room through the lateinit router. subscribe opens three
 * subscriptions and keeps their handles so that destroy, through unsubscribeAll, can dispose them.
 */
package com.baijiahulian.live.ui.interactive.chat

import com.baijiahulian.live.ui.base.BasePresenter
import com.baijiahulian.live.ui.interactive.InteractiveRouter
import com.baijiahulian.live.ui.utils.DisposableUtils
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.imodels.IMessageModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class ChatPresenter(private val view: ChatView) : BasePresenter {
    private lateinit var router: InteractiveRouter
    private var subscriptionOfMessageReceived: Disposable? = null
    private var subscriptionOfMessageDelete: Disposable? = null
    private var subscriptionOfMessageDeleteTrigger: Disposable? = null

    val messages: List<IMessageModel> get() = router.liveRoom.chatVM.messagePool

    val count: Int
        get() = router.liveRoom.chatVM.messageCount


    /**
     * 取消订阅
     */
    fun unsubscribeAll() {
        subscriptionOfMessageReceived?.let { DisposableUtils.dispose(it) }
        subscriptionOfMessageDelete?.let { DisposableUtils.dispose(it) }
        subscriptionOfMessageDeleteTrigger?.let { DisposableUtils.dispose(it) }
    }

    override fun destroy() {
        unsubscribeAll()
    }

    fun setRouter(router: InteractiveRouter) {
        this.router = router
    }

    override fun subscribe() {
        subscriptionOfMessageReceived = router.liveRoom.chatVM.observableOfReceiveMessage.//
                observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<IMessageModel> { iMessageModel ->
                    // 图片消息且发送人为自己时，先通知最后一条变化
                    if (iMessageModel.messageType == LPConstants.MessageType.Image) {
                        // An image message from the current user first gets a change notice at
                        // count - 1 and then an insert notice at the same index. With 5 messages
                        // counted, both calls use index 4.
                        if (iMessageModel.from.userId == router.liveRoom.currentUser.userId)
                            view.notifyItemChanged(count - 1)
                    }
                    view.notifyItemInserted(count - 1)
                })

        // Delete events carry the position of the removed message, which is passed on unchanged.
        subscriptionOfMessageDelete = router.liveRoom.chatVM.observableOfDeleteMessage//
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Int> { integer ->
                    view.notifyItemRemoved(integer)
                })

        // Triggered deletions arrive on their own stream, separate from plain deletes, and reach
        // their own view callback.
        subscriptionOfMessageDeleteTrigger = router.liveRoom.chatVM.observableOfDeleteMessageTrigger//
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Int> { integer ->
                    view.notifyItemRemovedTrigger(integer)
                })
    }
}
