package com.zenberix.live.infs.net.lightning.connectiion

import com.google.gson.JsonObject
import com.zenberix.live.infs.net.lightning.model.DocumentSnapshot
import com.zenberix.live.infs.net.lightning.model.DocumentWatchModel
import com.zenberix.live.infs.net.lightning.model.ReqModel
import com.zenberix.live.infs.net.lightning.model.ResModel
import com.zenberix.live.infs.net.lightning.model.ResourcePath
import com.zenberix.live.infs.net.lightning.util.GsonUtil

/**
 * Tracks one-shot put and query callbacks by request id, and lets all watchers of the same path
 * share one server watch.
 */
internal class DocumentProcessor {

    private val putMap: HashMap<Long, ((JsonObject) -> Unit)> =
        HashMap()

    private val watchList: MutableList<DocumentWatchModel> = mutableListOf()
    // Latest snapshot per server watch id.
    private val watchMap: HashMap<Long, DocumentSnapshot> = HashMap()
    private val queryMap: HashMap<Long, ((DocumentSnapshot) -> Unit)> = HashMap()

    fun onDocumentResult(result: ResModel) {
        result.data?.let {
            putMap[result.id]?.invoke(it)
        }
        // Removed even when the answer has no data, so a put callback fires at most once.
        putMap.remove(result.id)
    }

    fun put(req: ReqModel, callback: ((JsonObject) -> Unit)) {
        putMap[req.id] = callback
    }

    fun onQuery(result: ResModel) {
        if (!queryMap.containsKey(result.id)) return

        result.data?.let {
            val snapshot = GsonUtil.fromJsonObject(it, DocumentSnapshot::class.java)
            queryMap[result.id]?.invoke(snapshot)
        }
        // The callback is one-shot: if the answer has no data, it is dropped without being called.
        queryMap.remove(result.id)
    }

    fun query(id: Long, callback: (DocumentSnapshot) -> Unit) {
        queryMap[id] = callback
    }

    fun onDelta(id: Long, snapshot: DocumentSnapshot) {
        val watchModel = watchList.filter {
            it.serverWatchId == id
        }
        if (watchModel.isNotEmpty()) {
            // Cached only while some watcher uses this server id. Later watchers of the same path
            // get this snapshot at once.
            watchMap[id] = snapshot
            watchList.filter { id == it.serverWatchId }
                .forEach {
                    it.callback(snapshot)
                }
        }
    }

    // Returns true when a new watch request has to be sent to the server;
    // otherwise the existing server watch on the same path is shared.
    fun watch(
        req: ReqModel,
        resourcePath: ResourcePath,
        callback: (DocumentSnapshot) -> Unit): Boolean {
        var watchId = req.id
        val docuModel = watchList.find { it.path == resourcePath }
        val needSend: Boolean
        if (docuModel == null) {
            needSend = true
        } else {
            // The new watcher keeps its own request id but shares the server watch id of the
            // existing watcher on this path.
            watchId = docuModel.serverWatchId
            watchMap[watchId]?.let {
                callback.invoke(it)
            }
            needSend = false
        }
        val documentWatchModel = DocumentWatchModel(
            req.id,
            watchId,
            resourcePath,
            // A sharing watcher keeps the registering request, whose id is the server id, for the
            // re-watch.
            docuModel?.reqModel ?: req,
            callback
        )
        watchList.add(documentWatchModel)
        return needSend
    }

    // Returns the server watch id to cancel, or -1 while other watchers still use it.
    fun unwatch(id: Long): Long {
        // Also returns -1 when the id is unknown.
        val model = watchList.find { it.watchId == id } ?: return -1
        watchList.remove(model)
        if (watchList.any {it.serverWatchId == model.serverWatchId}) {
            return -1
        } else {
            watchMap.remove(model.serverWatchId)
            return model.serverWatchId
        }
    }

    fun reWatchReqModelList(): List<ReqModel> {
        val models = mutableListOf<ReqModel>()
        // Only server watches that have received a delta are resent. Every watcher sharing a
        // server id carries the registering request.
        watchMap.keys.forEach {
            val watch = watchList.first { watchModel -> watchModel.serverWatchId == it }
            models.add(watch.reqModel)
        }
        return models
    }


}
