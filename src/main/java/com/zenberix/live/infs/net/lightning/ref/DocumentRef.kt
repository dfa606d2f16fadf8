/*
 * Holds one document path and turns set, update, delete, get, watch and unwatch into ReqModel
 * messages sent through the agent. Each request first hands its callback or the request itself to
 * agent.connectionManager and only then sends, so the handler is in place before any answer. set,
 * update and delete share write(); get and watch build their requests inline. The collection and
 * document key are worked out from the path on every use.
 */
package com.zenberix.live.infs.net.lightning.ref

import com.google.gson.JsonObject
import com.zenberix.live.infs.net.lightning.LTAgent
import com.zenberix.live.infs.net.lightning.model.DocumentReqModel
import com.zenberix.live.infs.net.lightning.model.DocumentSnapshot
import com.zenberix.live.infs.net.lightning.model.EndPoint
import com.zenberix.live.infs.net.lightning.model.ReqModel
import com.zenberix.live.infs.net.lightning.model.ResourcePath
import com.zenberix.live.infs.net.lightning.model.SetOption

/**
 * The path must have an even number of segments: its parent collection and the document key.
 */
class DocumentRef(private val resourcePath: ResourcePath, private val agent: LTAgent) {

    init {
        // Example: a path of segments a/b has length 2 and passes; a alone has length 1 and
        // throws.
        if (resourcePath.length() % 2 != 0) {
            throw IllegalArgumentException(
                "Invalid document reference. Document references must have an even number of segments, " +
                        "but ${resourcePath.canonicalString()} has ${resourcePath.length()}"
            )
        }
    }

    private val collectionName get() = resourcePath.parent()

    private val key get() = resourcePath.lastSegment

    fun collection(collection: String): CollectionRef {
        if (collection.isEmpty()) {
            throw RuntimeException("collectionPath is empty")
        }
        // Appending one segment to this even-length path gives an odd-length path under the
        // document.
        return CollectionRef(resourcePath.append(collection), agent)
    }

    fun getPath(): String = resourcePath.canonicalString()

    /**
     * Writes the document; MERGE keeps the stored fields that data does not name.
     */
    fun set(
        data: Any,
        setOption: SetOption = SetOption.OVERWRITE,
        excludeFields: List<String> = emptyList(),
        callback: (JsonObject) -> Unit = {}
    ) {
        // Only MERGE sends the merge flag as true; OVERWRITE sends false.
        write(EndPoint.PUT, DocumentReqModel(collectionName, key, data, setOption == SetOption.MERGE, excludeFields), callback)
    }

    /**
     * Changes the fields that data names; the other fields stay.
     */
    fun update(data: Any, excludeFields: List<String> = emptyList(), callback: (JsonObject) -> Unit = {}) {
        // Unlike set, the merge flag is always true here and the endpoint is PATCH.
        write(EndPoint.PATCH, DocumentReqModel(collectionName, key, data, true, excludeFields), callback)
    }

    fun delete(callback: (JsonObject) -> Unit = {}) {
        // The request carries only the collection and key, with no data.
        write(EndPoint.REMOVE, DocumentReqModel(collectionName, key), callback)
    }

    fun get(callback: (DocumentSnapshot) -> Unit) {
        val requestModel = ReqModel()
        requestModel.endPoint = EndPoint.QUERY
        requestModel.data = DocumentReqModel(collectionName, key)
        // The callback is registered under the request id before the send.
        agent.connectionManager.handleDocumentQuery(requestModel.id, callback)
        agent.send(requestModel)
    }

    /**
     * The callback gets the document at once if it exists, then each change.
     */
    fun watch(callback: (DocumentSnapshot) -> Unit): Long {
        val requestModel = ReqModel()
        requestModel.endPoint = EndPoint.WATCH
        requestModel.data = DocumentReqModel(collectionName, key)
        // The request goes out only when documentWatch returns true. Either way the caller gets
        // the id that unwatch takes.
        if (agent.connectionManager.documentWatch(requestModel, resourcePath, callback)) {
            agent.send(requestModel)
        }
        return requestModel.id
    }

    fun unwatch(watchId: Long) {
        val id = agent.connectionManager.unwatchDocument(watchId)
        // A result of -1 means no UNWATCH is sent. Otherwise the message carries the id
        // unwatchDocument returned, which need not equal watchId.
        if (id != -1L) {
            val requestModel = ReqModel()
            requestModel.endPoint = EndPoint.UNWATCH
            requestModel.data = mapOf("watch_id" to id)
            agent.send(requestModel)
        }
    }

    private fun write(endPoint: EndPoint, data: DocumentReqModel, callback: (JsonObject) -> Unit) {
        val requestModel = ReqModel()
        requestModel.endPoint = endPoint
        requestModel.data = data
        agent.connectionManager.handleDocumentPut(requestModel, callback)
        agent.send(requestModel)
    }

    /**
     * Equal means the same path and an equal agent. hashCode mixes the same two fields with the
     * factor 31, so equal refs hash alike.
     */
    override fun equals(other: Any?) =
        this === other || (other is DocumentRef && resourcePath == other.resourcePath && agent == other.agent)

    override fun hashCode(): Int {
        var result = resourcePath.hashCode()
        result = 31 * result + agent.hashCode()
        return result
    }
}
