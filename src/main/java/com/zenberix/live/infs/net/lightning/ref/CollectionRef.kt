/*
 * Wraps a collection path and an agent, and turns append, batch write, query, watch and count
 * calls into request models sent through agent.send. document builds DocumentRef children by
 * adding one segment to the path. Replies are routed by agent.connectionManager: batchWrite, query
 * and watch register their callbacks there, under the request or its id, before sending. query and
 * watch share the same conversion of Conditions into order and filter fields. watch returns the
 * request id that unwatch later takes.
 */
package com.zenberix.live.infs.net.lightning.ref

import com.google.gson.JsonObject
import com.zenberix.live.infs.net.lightning.LTAgent
import com.zenberix.live.infs.net.lightning.model.AppendReqModel
import com.zenberix.live.infs.net.lightning.model.BatchWriteDataModel
import com.zenberix.live.infs.net.lightning.model.Conditions
import com.zenberix.live.infs.net.lightning.model.DocumentSnapshot
import com.zenberix.live.infs.net.lightning.model.EndPoint
import com.zenberix.live.infs.net.lightning.model.LTBizError
import com.zenberix.live.infs.net.lightning.model.QueryReqModel
import com.zenberix.live.infs.net.lightning.model.ReqModel
import com.zenberix.live.infs.net.lightning.model.ResourcePath
import com.zenberix.live.infs.net.lightning.model.WatchReqModel

class CollectionRef(private val resourcePath: ResourcePath, private val agent: LTAgent) {

    /**
     * A valid collection path has an odd segment count and a last segment that does not start with
     * "<-". For example, a 3-segment path ending in "<-x" throws.
     */
    init {
        if (resourcePath.length() % 2 != 1) {
            throw IllegalArgumentException(
                "Invalid collection reference. Collection references must have an odd number of segments, " +
                        "but ${resourcePath.canonicalString()} has ${resourcePath.length()}"
            )
        }
        if (resourcePath.lastSegment.startsWith("<-")) {
            throw IllegalArgumentException(
                "Invalid collection reference. Collection references must NOT start with '<-', " +
                        "but this collection is ${resourcePath.canonicalString()}"
            )
        }
    }

    fun append(
        data: Any,
        order: Long = 0,
        keyField: String = "",
        callback: (JsonObject) -> Unit = {}
    ) {
        // Only the path and the data go into the request, and it is sent without registering
        // anything with the connection manager.
        val appendReqModel = AppendReqModel(resourcePath.canonicalString(), data)
        val requestModel = ReqModel()
        requestModel.data = appendReqModel
        requestModel.endPoint = EndPoint.APPEND
        agent.send(requestModel)
    }

    fun batchWrite(listOfWrite: List<BatchWriteDataModel>, callback: (JsonObject) -> Unit = {}) {
        val requestModel = ReqModel()
        requestModel.endPoint = EndPoint.BATCH_WRITE
        requestModel.data = mapOf(
            "collection_name" to resourcePath.canonicalString(),
            "put_array" to listOfWrite
        )
        // Counts how often each key appears. Keys a, b, a give a count of 2 for a, so the call
        // throws before any callback is registered or anything is sent.
        val map = listOfWrite.groupingBy { it.key }.eachCount().asSequence().find {
            it.value > 1
        }
        if (map != null) throw IllegalArgumentException("batch write contains duplicate key")
        // Registering under the request id before sending lets the reply reach callback.
        agent.connectionManager.collectionBatchWrite(requestModel.getId()) { json ->
            callback(json)
        }
        agent.send(requestModel)
    }

    fun delete(documentPath: String) {
        document(documentPath).delete()
    }

    /**
     * Rejects an empty name and otherwise adds one segment, so a 3-segment collection path yields
     * a 4-segment document path.
     */
    fun document(document: String): DocumentRef {
        if (document.isEmpty()){
            throw RuntimeException("documentPath is empty")
        }
        return DocumentRef(resourcePath.append(document), agent)
    }

    override fun equals(other: Any?) =
        this === other
                || (other is CollectionRef && resourcePath == other.resourcePath && agent == other.agent)

    fun getPath(): String = resourcePath.canonicalString()

    override fun hashCode(): Int {
        var result = resourcePath.hashCode()
        result = 31 * result + agent.hashCode()
        return result
    }

    fun query(conditions: Conditions = Conditions(), callback: (List<DocumentSnapshot>) -> Unit) {
        query(conditions, callback, {})//错误回调
    }

    /**
     * When the connection manager returns -1 for this watch id, no UNWATCH request goes out.
     */
    fun unwatch(watchId: Long) {
        val id = agent.connectionManager.unwatchCollection(watchId)
        if (id != -1L) {
            val requestModel = ReqModel()
            requestModel.endPoint = EndPoint.UNWATCH
            requestModel.data = mapOf("watch_id" to watchId)
            agent.send(requestModel)
        }
    }

    fun watch(
        conditions: Conditions = Conditions(),
        callback: (DocumentSnapshot?, List<DocumentSnapshot>) -> Unit
    ): Long {
        val watchReqModel = WatchReqModel(resourcePath)
        watchReqModel.setLimit(conditions.limit)
        // orderBy[0] is read directly, so orderBy must hold at least one entry. An empty first
        // entry means sorting by __id__ ascending only; otherwise __id__ ASC is appended as the
        // last key, so [[score, DESC]] becomes [[score, DESC], [__id__, ASC]].
        watchReqModel.orderBy = if (conditions.orderBy[0].isEmpty()) {
            arrayOf(arrayOf("__id__", "ASC"))
        } else {
            conditions.orderBy + arrayOf("__id__", "ASC")
        }
        // An empty first where entry sends no filter at all, leaving where null.
        watchReqModel.where = if (conditions.where[0].isEmpty()) {
            null
        } else {
            conditions.where
        }
        val requestModel = ReqModel()
        requestModel.endPoint = EndPoint.WATCH
        requestModel.data = watchReqModel
        // The request is sent only when collectionWatch returns true, but the id is returned
        // either way.
        if (agent.connectionManager.collectionWatch(
                requestModel,
                conditions,
                resourcePath,
                callback
            )
        ) {
            agent.send(requestModel)
        }
        return requestModel.id
    }

    fun watchCount(callback: (Long) -> Unit) {
        // Watches the __count document of this collection and forwards its count field as a Long.
        // Snapshots without a value or without a count field are ignored.
        document("__count").watch { documentSnapshot ->
            documentSnapshot.value?.let { jsonObject ->
                jsonObject["count"]?.let {
                    callback(it.asLong)
                }
            }
        }
    }

    fun query(
        conditions: Conditions = Conditions(),
        callback: (List<DocumentSnapshot>) -> Unit,
        errorCallback: (LTBizError) -> Unit = {}
    ) {
        val queryReqModel = QueryReqModel(resourcePath)
        queryReqModel.setLimit(conditions.limit)
        // Uses the same order and filter conversion as watch, including the appended __id__ ASC
        // key.
        queryReqModel.orderBy = if (conditions.orderBy[0].isEmpty()) {
            arrayOf(arrayOf("__id__", "ASC"))
        } else {
            conditions.orderBy + arrayOf("__id__", "ASC")
        }
        queryReqModel.where = if (conditions.where[0].isEmpty()) {
            null
        } else {
            conditions.where
        }
        val requestModel = ReqModel()
        requestModel.endPoint = EndPoint.QUERY
        requestModel.data = queryReqModel
        // Both callbacks are registered under the request id before the request is sent.
        agent.connectionManager.collectionQuery(requestModel.getId(), callback, errorCallback)
        agent.send(requestModel)
    }
}
