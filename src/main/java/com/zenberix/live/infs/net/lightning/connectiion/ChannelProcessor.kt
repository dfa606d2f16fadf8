/*
 * Keeps client-side state for shared collection watches and one-shot pushes on a channel. All
 * watches on one resource path share the first one's server watch id. onSnapshot caches the full
 * list for that id, and onDelta applies add, modify and remove changes to it; both then call every
 * local watch with that id. unwatch reports a server id only once its last local watch is gone.
 * push stores a callback that onPush runs once.
 */
package com.zenberix.live.infs.net.lightning.connectiion

import com.google.gson.JsonObject
import com.zenberix.live.infs.net.lightning.model.CollectionWatchModel
import com.zenberix.live.infs.net.lightning.model.Conditions
import com.zenberix.live.infs.net.lightning.model.DataAction
import com.zenberix.live.infs.net.lightning.model.DocumentSnapshot
import com.zenberix.live.infs.net.lightning.model.ReqModel
import com.zenberix.live.infs.net.lightning.model.ResModel
import com.zenberix.live.infs.net.lightning.model.ResourcePath

class ChannelProcessor {

    /**
     * Callbacks keyed by request id; onPush removes each one after its response, even when that
     * response carries no data.
     */
    private val pushMap = HashMap<Long, (m: JsonObject) -> Unit>()

    private val condition = Conditions()

    private val watchList = ArrayList<CollectionWatchModel>()

    /**
     * Latest document list per server watch id. onDelta edits it in place, so callbacks always
     * receive the same list object.
     */
    private val watchMap = HashMap<Long, MutableList<DocumentSnapshot>>()

    fun onDelta(serverWatchId: Long, snapshot: DocumentSnapshot) {
        val list = watchMap[serverWatchId] ?: return
        when(snapshot.action) {
            DataAction.ADD -> {
                list.add(snapshot)
            }
            DataAction.MODIFY -> {
                // A modify for a name not in the list returns before any callback runs, so no
                // watcher hears about it.
                list.firstOrNull { it.name == snapshot.name }
                    ?.let { list[list.indexOf(it)] = snapshot }
                    ?: return
            }
            DataAction.REMOVE -> {
                list.removeAll { it.name == snapshot.name }
            }
            else -> {}
        }

        watchList.filter { it.serverWatchId == serverWatchId }
            .forEach {
                it.callback.invoke(snapshot, list) }
    }

    fun onPush(result: ResModel) {
        result.data?.let { pushMap[result.id]?.invoke(it) }
        pushMap.remove(result.id)
    }

    fun onSnapshot(serverWatchId: Long, list: MutableList<DocumentSnapshot>) {
        val watch = watchList.filter { it.serverWatchId == serverWatchId }
        if (watch.size > 0) {
            // A list for a server id with no local watch is not stored, so later deltas for that
            // id are dropped at onDelta's first line.
            watchMap[serverWatchId] = list
            watchList.filter { it.serverWatchId == serverWatchId }
                .forEach { it.callback.invoke(null, list) }
        }
    }

    fun push(req: ReqModel, callback: (m: JsonObject) -> Unit) {
        pushMap[req.id] = callback
    }

    fun reWatchReqModelList(): List<ReqModel> {
        // Each key is matched to a remaining watch that shares that server id.
        return watchMap.keys
            .map { watchList.first { watchModel -> watchModel.serverWatchId == it }.reqModel }
    }

    fun unwatch(watchId: Long): Long {
        // 如果有其他监听的服务器id，则返回-1，否则返回要删除的id
        val find = watchList.firstOrNull { it.watchId == watchId }
        val removeId = if (find != null) {
            watchList.remove(find)
            if (watchList.none { it.serverWatchId == find.serverWatchId }) {
                watchMap.remove(find.serverWatchId)
                find.serverWatchId
            } else {
                -1
            }
        } else {
            -1
        }

        return removeId
    }

    /**
     * @return true == need register
     */
    fun watch(
        req: ReqModel,
        resourcePath: ResourcePath,
        callback: (DocumentSnapshot?, MutableList<DocumentSnapshot>) -> Unit
    ): Boolean {
        var serverWatchId = req.id
        // A second watch on the same path reuses the first one's server id and gets the cached
        // list at once, if there is one, instead of registering again.
        val needRegister = if (watchList.filter { it.path == resourcePath }.isNotEmpty()) {
            serverWatchId = watchList.first { it.path == resourcePath }.serverWatchId
            watchMap[serverWatchId]?.let { callback.invoke(null, it) }
            false
        } else {
            true
        }
        watchList.add(
            CollectionWatchModel(
                req.id,
                serverWatchId,
                resourcePath,
                condition,
                // A sharing watch keeps the registering request, whose id is the server id, for
                // the re-watch.
                watchList.firstOrNull { it.serverWatchId == serverWatchId }?.reqModel ?: req,
                callback
            )
        )
        return needRegister
    }
}
