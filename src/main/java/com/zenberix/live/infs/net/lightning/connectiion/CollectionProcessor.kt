/*
 * Tracks pending batch-write and query callbacks by request id, plus collection watches that share
 * one server watch per resource path and conditions. The registration methods (batchWrite, query,
 * watch) store callbacks, and the matching on* methods fire them for results carrying the same id.
 * Watch entries live in watchList. watchMap holds the live document list per server watch id:
 * onSnapshot seeds it, then onDelta patches it in place. unwatch and reWatchReqModelList report
 * which server watches must be cancelled or reopened.
 */
package com.zenberix.live.infs.net.lightning.connectiion

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.zenberix.live.infs.net.lightning.model.CollectionWatchModel
import com.zenberix.live.infs.net.lightning.model.Conditions
import com.zenberix.live.infs.net.lightning.model.DataAction
import com.zenberix.live.infs.net.lightning.model.DocumentSnapshot
import com.zenberix.live.infs.net.lightning.model.LTBizError
import com.zenberix.live.infs.net.lightning.model.ReqModel
import com.zenberix.live.infs.net.lightning.model.ResModel
import com.zenberix.live.infs.net.lightning.model.ResourcePath
import com.zenberix.live.infs.net.lightning.util.GsonUtil

class CollectionProcessor {

    private val queryMap = hashMapOf<Long, (List<DocumentSnapshot>) -> Unit>()
    private val queryErrorMap = hashMapOf<Long, (LTBizError) -> Unit>()
    private val batchWriteMap = hashMapOf<Long, (JsonObject) -> Unit>()
    private val watchList = arrayListOf<CollectionWatchModel>()
    /**
     * Maps a server watch id to its current documents; an id appears only after onSnapshot ran
     * while an entry used it, and leaves when its last entry is unwatched.
     */
    private val watchMap = hashMapOf<Long, MutableList<DocumentSnapshot>>()

    fun batchWrite(id: Long, callback: (JsonObject) -> Unit) {
        batchWriteMap[id] = callback
    }

    fun onBatchWrite(result: ResModel) {
        result.data?.let {
            batchWriteMap.get(result.id)?.invoke(it)
        }
        // The callback is removed even when data is null, so such a response ends the request
        // without a call.
        batchWriteMap.remove(result.id)
    }

    fun onDelta(id: Long, snapshot: DocumentSnapshot) {
        if (watchMap.containsKey(id)) {
            val snapshotList = watchMap.get(id) ?: return
            when (snapshot.action) {
                DataAction.ADD -> snapshotList.add(snapshot)
                DataAction.MODIFY -> {
                    // A MODIFY for a name not in the list returns here, so no callback fires for
                    // it.
                    val oldSnapshot = snapshotList.firstOrNull { it.name == snapshot.name } ?: return
                    snapshotList[snapshotList.indexOf(oldSnapshot)] = snapshot
                }
                DataAction.REMOVE -> {
                    snapshotList.removeAll { it.name == snapshot.name }
                }
                else -> {}
            }
            // Every entry sharing the server id gets the delta and the whole updated list; other
            // actions leave the list unchanged but still notify.
            watchList.filter { it.serverWatchId == id }
                    .forEach { it.callback.invoke(snapshot, snapshotList) }
        }
    }

    fun onQuery(result: ResModel) {
        if (!queryMap.containsKey(result.id)) return
        result.data?.run {
            // A payload without error_code is a success whose result array is parsed; otherwise
            // the whole object is parsed as LTBizError.
            if (get("error_code") == null) {
                val snapshotList: List<DocumentSnapshot> = GsonUtil.fromJsonObject(
                        get("result").asJsonArray,
                        object : TypeToken<List<DocumentSnapshot>>() {}.type
                )
                queryMap.get(result.id)?.invoke(snapshotList)
            } else {
                val bizError = GsonUtil.fromJsonObject(this, LTBizError::class.java)
                queryErrorMap.get(result.id)?.invoke(bizError)
            }
        }
        // Both callbacks are dropped after one response, including when data is null.
        queryMap.remove(result.id)
        queryErrorMap.remove(result.id)
    }

    fun onSnapshot(id: Long, list: MutableList<DocumentSnapshot>) {
        watchList.filter { it.serverWatchId == id }
                .takeIf { it.isNotEmpty() }
                ?.run {
                    // The list is kept by reference, so later onDelta calls change the same list
                    // the callbacks received.
                    watchMap[id] = list
                    forEach { it.callback.invoke(null, list) }
                }
    }

    fun query(id: Long, callback: (List<DocumentSnapshot>) -> Unit, errorCallback: (LTBizError) -> Unit) {
        queryMap[id] = callback
        queryErrorMap[id] = errorCallback
    }

    fun reWatchReqModelList(): List<ReqModel> {
        // A server watch id is the req.id of the watch that first opened it, and every entry
        // sharing it carries it as serverWatchId.
        return watchMap.keys.map { id -> watchList.first { it.serverWatchId == id }.reqModel }
    }

    fun unwatch(id: Long): Long {
        watchList.find { it.watchId == id }
                ?.let {
                    watchList.remove(it)
                    // Example: watch(req 5) opens server watch 5 and watch(req 9) with equal path
                    // and conditions shares it; unwatch(5) returns -1 because 9 remains, then
                    // unwatch(9) drops the cached list and returns 5.
                    val watchModel = watchList.any { w -> w.serverWatchId == it.serverWatchId }
                    if (!watchModel) {
                        watchMap.remove(it.serverWatchId)
                        return it.serverWatchId
                    }
                }
        // -1 means there is nothing to cancel: the id is unknown or other entries still use the
        // server watch.
        return -1
    }

    fun watch(req: ReqModel, conditions: Conditions, resourcePath: ResourcePath, callback: (DocumentSnapshot?, List<DocumentSnapshot>) -> Unit): Boolean {
        var serverWatchId = req.id
        var sendWatch: Boolean
        if (watchList.any { it.path == resourcePath && it.condition == conditions }) {
            sendWatch = false
            serverWatchId = watchList.first { it.path == resourcePath && it.condition == conditions }.serverWatchId
            // A sharing watch gets the cached list at once with a null delta, but only if the
            // first snapshot has already arrived.
            watchMap[serverWatchId]
                    ?.run {
                        callback.invoke(null, this)
                    }
        } else {
            sendWatch = true
        }
        // A sharing watch keeps the registering request, whose id is the server id, for the re-watch.
        val registered = watchList.firstOrNull { it.serverWatchId == serverWatchId }?.reqModel ?: req
        val watchModel = CollectionWatchModel(req.id, serverWatchId, resourcePath, conditions, registered, callback)
        watchList.add(watchModel)
        // true means no equal watch existed, so a new server watch keyed by req.id must be opened.
        return sendWatch
    }
}
