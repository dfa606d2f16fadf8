package com.netease.nim.demo.team.receipt

import com.ixtavan.ei.common.event.NetworkChangeEvent
import com.ixtavan.ei.common.socket.TeamMessageReceiptSaveListResponseWrapper
import com.ixtavan.ei.library.utils.Blog
import com.netease.nimlib.sdk.msg.model.IMMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TeamReceiptRequestCache {

    companion object {

        private const val TAG = "TeamReceiptRequestCache"

        @JvmStatic
        val instance: TeamReceiptRequestCache by lazy { TeamReceiptRequestCache() }
    }

    private val receiptCache = HashMap<String, List<IMMessage>>()

    /** Ids whose answer came before their list was cached: the reply can beat addToCache, which runs after the send. */
    private val answeredEarly = HashSet<String>()

    init {
        // Creation happens once through the lazy instance, so the object subscribes to EventBus
        // one time only.
        EventBus.getDefault().register(this)
    }

    /**
     * Reusing a requestId replaces the list stored earlier for it.
     */
    fun addToCache(requestId: String, messageList: List<IMMessage>) {
        synchronized(receiptCache) {
            if (answeredEarly.remove(requestId)) {
                messageList.forEach { TeamReceiptHelper.updateMessageStatus(it) }
            } else {
                receiptCache[requestId] = messageList
            }
        }
    }

    @Subscribe
    fun onNetworkChange(networkChangeEvent: NetworkChangeEvent) {
        Blog.d(TAG, "onNetworkChange: ${networkChangeEvent.isAvailable}")
        // When the network comes back, every pending list is saved again. Entries are cleared
        // first, so a lost request is not retried twice from this cache.
        if (networkChangeEvent.isAvailable) {
            synchronized(receiptCache) {
                // copy before clearing, values is a live view of the map
                val receiptList = receiptCache.values.toList()
                receiptCache.clear()
                // Each list is still saved in its own call. The chunks of 30 only group the
                // iteration.
                receiptList.chunked(30).forEach {
                    it.forEach {
                        TeamReceiptHelper.saveReceiptList(it)
                    }
                }
            }
        }
    }

    /**
     * This runs on a background thread while the other methods may run elsewhere, so every map
     * access takes the same lock.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun saveReceiptListEvent(response: TeamMessageReceiptSaveListResponseWrapper) {
        Blog.d(TAG, "saveReceiptListEvent: request = ${response.header.requestId}")
        synchronized(receiptCache) {
            // An id not cached yet is kept, and addToCache updates its messages when they come.
            receiptCache.remove(response.header.requestId)?.forEach {
                TeamReceiptHelper.updateMessageStatus(it)
            } ?: answeredEarly.add(response.header.requestId)
        }
    }
}
