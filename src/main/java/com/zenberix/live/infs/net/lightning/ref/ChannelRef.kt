/*
 * Wraps one channel path and an agent, and turns push, chat-message, watch and unwatch calls into
 * request models sent through agent.send. Each call that expects a reply first hands the request
 * and callback to agent.connectionManager and only then sends, so a listener is in place before
 * the reply can arrive. watch returns the request id, and that id is the value to pass back to
 * unwatch.
 */
package com.zenberix.live.infs.net.lightning.ref

import com.google.gson.JsonObject
import com.zenberix.live.infs.net.lightning.LTAgent
import com.zenberix.live.infs.net.lightning.model.DocumentSnapshot
import com.zenberix.live.infs.net.lightning.model.EndPoint
import com.zenberix.live.infs.net.lightning.model.PushReqModel
import com.zenberix.live.infs.net.lightning.model.ReqModel
import com.zenberix.live.infs.net.lightning.model.ResourcePath
import com.zenberix.live.infs.net.lightning.model.WatchReqModel

class ChannelRef(private val resourcePath: ResourcePath, private val agent: LTAgent) {

    /**
     * Rejects paths with an even segment count: a 2-segment path throws, while 1 or 3 segments
     * pass.
     */
    init {
        if (resourcePath.length() % 2 != 1) {
            throw IllegalArgumentException(
                "Invalid channel reference. Channel references must have an odd number of segments, " +
                        "but ${resourcePath.canonicalString()} has ${resourcePath.length()}"
            )
        }
    }

    override fun equals(other: Any?) =
        this === other ||
                (other is ChannelRef && resourcePath == other.resourcePath && agent == other.agent)

    /**
     * Combines the same two fields that equals compares, so references that are equal also hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = resourcePath.hashCode()
        result = 31 * result + agent.hashCode()
        return result
    }

    fun push(data: Any, callback: (JsonObject) -> Unit = {}) {
        val requestModel = ReqModel()
        val pushReqModel = PushReqModel(resourcePath.canonicalString(), data)
        requestModel.endPoint = EndPoint.PUSH
        requestModel.data = pushReqModel
        agent.connectionManager.channelPush(requestModel, callback)
        agent.send(requestModel)
    }

    /**
     * Follows the same flow as push and differs only in using the CHAT_MESSAGE endpoint.
     */
    fun pushChatMessage(data: Any, callback: (JsonObject) -> Unit = {}) {
        val requestModel = ReqModel()
        val pushReqModel = PushReqModel(resourcePath.canonicalString(), data)
        requestModel.endPoint = EndPoint.CHAT_MESSAGE
        requestModel.data = pushReqModel
        agent.connectionManager.channelPush(requestModel, callback)
        agent.send(requestModel)
    }

    /**
     * When the connection manager returns -1 for this watch id, no UNWATCH request is sent.
     */
    fun unwatch(watchId: Long) {
        val id = agent.connectionManager.unwatchChannel(watchId)
        if (id != -1L) {
            val requestModel = ReqModel()
            requestModel.endPoint = EndPoint.UNWATCH
            requestModel.data = mapOf("watch_id" to watchId)
            agent.send(requestModel)
        }
    }

    fun watch(callback: (DocumentSnapshot?, List<DocumentSnapshot>) -> Unit): Long {
        val watchReqModel = WatchReqModel(resourcePath)
        val requestModel = ReqModel()
        requestModel.endPoint = EndPoint.WATCH
        requestModel.data = watchReqModel
        // The request is sent only when channelWatch returns true, but its id is returned in both
        // cases.
        if (agent.connectionManager.channelWatch(
                requestModel,
                resourcePath,
                callback
            )
        ) {
            agent.send(requestModel)
        }
        return requestModel.id
    }
}
