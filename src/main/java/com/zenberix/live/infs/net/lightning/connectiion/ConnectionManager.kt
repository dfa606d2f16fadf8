/*
 * Routes parsed server messages to three processors (document, collection and channel) and lets
 * callers register callbacks and watches on them. A caller first registers a callback under a
 * request id, and the matching message later arrives through onResponse. Responses are dispatched
 * by end point, while pushed snapshots and deltas are fanned out by server watch id. The manager
 * owns the processors and holds the connection id. Its registration methods send nothing
 * themselves; only onAgentConnected sends through the agent.
 */
package com.zenberix.live.infs.net.lightning.connectiion

import android.text.TextUtils
import com.google.gson.JsonObject
import com.zenberix.live.infs.net.lightning.LTAgent
import com.zenberix.live.infs.net.lightning.model.Conditions
import com.zenberix.live.infs.net.lightning.model.DataAction
import com.zenberix.live.infs.net.lightning.model.Delta
import com.zenberix.live.infs.net.lightning.model.DocumentSnapshot
import com.zenberix.live.infs.net.lightning.model.EndPoint
import com.zenberix.live.infs.net.lightning.model.LTBizError
import com.zenberix.live.infs.net.lightning.model.ReqModel
import com.zenberix.live.infs.net.lightning.model.ResModel
import com.zenberix.live.infs.net.lightning.model.ResourcePath
import com.zenberix.live.infs.net.lightning.model.Snapshot
import com.zenberix.live.infs.net.lightning.util.GsonUtil

class ConnectionManager(private val agent: LTAgent) {

    /**
     * Replaced only by a message carrying a non-empty connection id, so an empty one keeps the
     * previous value.
     */
    var connectionId: String? = null
    private val documentProcessor = DocumentProcessor()
    private val collectionProcessor = CollectionProcessor()
    private val channelProcessor = ChannelProcessor()

    // Re-sends the watch requests of all processors after the agent reconnects.
    fun onAgentConnected() {
        // Document re-watches cover only server watches that have already received a delta, giving
        // one request per server watch id however many watchers share it.
        for (reWatchMsg in documentProcessor.reWatchReqModelList()) {
            agent.send(reWatchMsg)
        }
        for (reWatchMsg in collectionProcessor.reWatchReqModelList()) {
            agent.send(reWatchMsg)
        }
        for (reWatchMsg in channelProcessor.reWatchReqModelList()) {
            agent.send(reWatchMsg)
        }
    }

    /**
     * The callback is kept under req.id and invoked at most once, by a PUT, PATCH or REMOVE
     * response with that id; the entry is dropped even when that response has no data.
     */
    fun handleDocumentPut(req: ReqModel, callback: ((JsonObject) -> Unit)) {
        documentProcessor.put(req, callback)
    }

    /**
     * The callback is removed after the first QUERY response for this id, and is skipped if that
     * response has no data.
     */
    fun handleDocumentQuery(id: Long, callback: (DocumentSnapshot) -> Unit) {
        documentProcessor.query(id, callback)
    }

    fun collectionQuery(
        id: Long,
        callback: (List<DocumentSnapshot>) -> Unit,
        errorCallback: (LTBizError) -> Unit
    ) {
        collectionProcessor.query(id, callback, errorCallback)
    }

    fun collectionBatchWrite(id: Long, callback: (JsonObject) -> Unit) {
        collectionProcessor.batchWrite(id, callback)
    }

    fun onResponse(result: ResModel) {
        // Responses carry the request id chosen when the callback was registered; end points not
        // listed here are ignored.
        if (result.type == "response") {
            when (result.endPoint) {
                EndPoint.PUT, EndPoint.PATCH, EndPoint.REMOVE -> documentProcessor.onDocumentResult(
                    result
                )
                EndPoint.QUERY -> {
                    // Both processors receive every query response; the document side returns
                    // early for ids it did not register.
                    documentProcessor.onQuery(result)
                    collectionProcessor.onQuery(result)
                }
                EndPoint.PUSH -> {
                    channelProcessor.onPush(result)
                }
                EndPoint.BATCH_WRITE -> {
                    collectionProcessor.onBatchWrite(result)
                }
                else -> {}
            }
        } else if (result.type == "push") {
            when (result.endPoint) {
                EndPoint.SNAPSHOT -> onSnapshot(result)
                EndPoint.DELTA -> onDelta(result)
                else -> {}
            }
        } else if (result.type == null && result.endPoint == null){
            // A message with neither type nor end point carries the connection id.
            if (!TextUtils.isEmpty(result.connectionId)) {
                connectionId = result.connectionId
            }
        }
    }

    private fun onSnapshot(result: ResModel) {
        // Entries from compressed.add come first, then compressed.modify; any other part of the
        // snapshot is not forwarded. Only the collection and channel processors receive the list,
        // and nothing is delivered without a result id.
        result.data?.let {
            val snapshot = GsonUtil.fromJsonObject(it, Snapshot::class.java)
            snapshot?.let {
                result.id?.let { id ->
                    val snapshots = mutableListOf<DocumentSnapshot>()
                    snapshot.compressed?.add?.let { snapshots.addAll(it) }
                    snapshot.compressed?.modify?.let { snapshots.addAll(it) }
                    collectionProcessor.onSnapshot(id, snapshots)
                    channelProcessor.onSnapshot(id, snapshots)
                }
            }
        }
    }

    private fun onDelta(result: ResModel) {
        result.data?.let {
            val delta = GsonUtil.fromJsonObject(it, Delta::class.java)
            // When several parts are present, add wins over modify and modify over remove, and the
            // action set below matches the chosen part; for example, add and modify both present
            // gives the add snapshot with DataAction.ADD.
            val snapshot = delta?.one?.add ?: delta?.one?.modify ?: delta?.one?.remove
            snapshot?.let {
                snapshot.action = when {
                    delta?.one?.add != null -> DataAction.ADD
                    delta?.one?.modify != null -> DataAction.MODIFY
                    else -> DataAction.REMOVE
                }
                // A delta without a result id is dropped, since watchers are matched by server
                // watch id.
                result.id?.let { id ->
                    documentProcessor.onDelta(id, snapshot)
                    collectionProcessor.onDelta(id, snapshot)
                    channelProcessor.onDelta(id, snapshot)
                }
            }
        }
    }

    fun documentWatch(
        req: ReqModel,
        resourcePath: ResourcePath,
        callback: ((DocumentSnapshot) -> Unit)
    ): Boolean {
        // True means no existing watch covers this path, so a new watch request must be sent;
        // otherwise the watcher joins the existing server watch and gets its latest snapshot at
        // once, if one is stored.
        return documentProcessor.watch(req, resourcePath, callback)
    }

    fun collectionWatch(
        req: ReqModel,
        conditions: Conditions,
        resourcePath: ResourcePath,
        callback: (DocumentSnapshot?, List<DocumentSnapshot>) -> Unit
    ): Boolean {
        return collectionProcessor.watch(req, conditions, resourcePath, callback)
    }

    fun channelWatch(
        req: ReqModel,
        resourcePath: ResourcePath,
        callback: (DocumentSnapshot?, List<DocumentSnapshot>) -> Unit
    ): Boolean {
        return channelProcessor.watch(req, resourcePath, callback)
    }

    fun channelPush(req: ReqModel, callback: (JsonObject) -> Unit) {
        return channelProcessor.push(req, callback)
    }

    fun unwatchDocument(id: Long): Long {
        // Returns the server watch id to cancel, or -1 if the id is unknown or other watchers
        // still share that server watch.
        return documentProcessor.unwatch(id)
    }

    fun unwatchCollection(id: Long): Long {
        return collectionProcessor.unwatch(id)
    }

    fun unwatchChannel(id: Long): Long {
        return channelProcessor.unwatch(id)
    }

}
