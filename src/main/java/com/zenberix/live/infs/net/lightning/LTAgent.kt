/*
 * Holds one LTServer socket, hands out channel, collection and document references bound to this
 * agent, and routes all traffic through it. connect() must run before any reference or request is
 * made, because ws is lateinit and ensureConnection throws until it is set. Each incoming message
 * is parsed as a ResModel: a non-zero errorCode goes to agentError, anything else goes to
 * connectionManager.onResponse. State changes go to agentConnectionStatus, and CONNECTED also
 * triggers connectionManager.onAgentConnected. Will ids sent through makeWill are kept so that
 * disconnect can revoke them all before closing the socket.
 */
package com.zenberix.live.infs.net.lightning

import com.zenberix.live.infs.net.lightning.connectiion.ConnectionManager
import com.zenberix.live.infs.net.lightning.connectiion.LTServer
import com.zenberix.live.infs.net.lightning.model.EndPoint
import com.zenberix.live.infs.net.lightning.model.LTAgentError
import com.zenberix.live.infs.net.lightning.model.ReqModel
import com.zenberix.live.infs.net.lightning.model.ResModel
import com.zenberix.live.infs.net.lightning.model.ResourcePath
import com.zenberix.live.infs.net.lightning.model.WillReqModel
import com.zenberix.live.infs.net.lightning.ref.ChannelRef
import com.zenberix.live.infs.net.lightning.ref.CollectionRef
import com.zenberix.live.infs.net.lightning.ref.DocumentRef
import com.zenberix.live.infs.net.lightning.util.GsonUtil
import com.zenberix.live.infs.net.lightning.util.LTLog
import com.zenberix.live.infs.net.ws.AppSocket

/**
 *
 * 提供与服务器交互的功能
 * 1.连接
 * 2.发送请求
 *
 * #使用流程
 * 1. 调用connect连接服务器
 * 2. 通过channel,collection,document查询数据
 *
 */
class LTAgent {
    var serverProxy: List<String>? = null
    var serverUrl: String? = null
    var agentConnectionStatus: ((AppSocket.State) -> Unit)? = null
    var agentError: ((LTAgentError) -> Unit)? = null
    var reportInfo: ((String) -> Unit)? = null
    private lateinit var ws: LTServer
    /**
     * Ids of wills sent by makeWill and not yet revoked; disconnect revokes every entry and then
     * empties the list, and connect leaves it untouched.
     */
    private val willIdList = ArrayList<Long>()
    companion object {
        @JvmStatic
        var enableLog = true
        set(v) {
            field = v
            LTLog.enable = v
        }
    }

    /**
     * This only proves connect has run at least once; it says nothing about whether the socket is
     * currently open.
     */
    private fun ensureConnection() {
        if (!this::ws.isInitialized) {
            throw RuntimeException("ws is NOT Initialized")
        }
    }

    /**
     * This reads ws without ensureConnection, so calling it before connect throws Kotlin's
     * uninitialized-property exception.
     */
    fun getAgentConnectionStatus():AppSocket.State {
        return ws.statue
    }

    fun channel(channel: String): ChannelRef {
        // The parameter is non-null, so this only rejects an empty string.
        if (channel.isNullOrEmpty()) {
            throw RuntimeException("channelPath is empty")
        }

        ensureConnection()


        val channelPath= ResourcePath.fromString(channel)
        // The path is rebuilt with its last segment prefixed by "<-", for example "a/b" becomes
        // "a" plus "<-b".
        val channelPathRef = channelPath.popLast().append("<-${channelPath.lastSegment}")

        return ChannelRef(channelPathRef,this)

    }

    fun collection(collection: String): CollectionRef {
        if (collection.isNullOrEmpty()) {
            throw RuntimeException("collectionPath is empty")
        }
        ensureConnection()


        val collectionPath= ResourcePath.fromString(collection)

        return CollectionRef(collectionPath,this)

    }


    fun connect() {
        if (serverUrl.isNullOrEmpty()) {
            throw RuntimeException("serverUrl is null or empty ")
        }
        LTLog.d("connect to serverURL:${serverUrl}  proxy:${serverProxy}")
        // A reconnect closes the previous socket first and replaces it, so listeners are attached
        // only to the new instance.
        if (this::ws.isInitialized) {
            ws.disconnect()
        }
        ws = if (serverProxy.isNullOrEmpty()) {
            LTServer(serverUrl!!)
        } else {
            LTServer(serverUrl!!, serverProxy!!)
        }


        // Listeners are set before ws.connect() so that no early state change or message is
        // missed.
        ws.stateListener = {
            LTLog.d(it.name)
            agentConnectionStatus?.invoke(it)

            if (it == AppSocket.State.CONNECTED) {
                connectionManager.onAgentConnected()
            }
        }

        ws.messageListener = {
            LTLog.d("<--${it}")

            val resModel = GsonUtil.fromJson(it, ResModel::class.java)

            if (resModel.errorCode != 0) {
                LTLog.w("Error <--${it}")
                // Error responses are reported with an empty-string fallback for a null message
                // and are never forwarded to connectionManager.
                agentError?.invoke(LTAgentError(resModel.errorCode, resModel.message ?: ""))
            } else {
                connectionManager.onResponse(resModel)
            }
        }
        ws.connect()

    }


    fun disconnect() {
        // Revocations are sent before ws.disconnect so they still go out over the open socket.
        willIdList.forEach {
            revokeWillInternal(it)
        }
        willIdList.clear()
        if (this::ws.isInitialized) {
            ws.disconnect()
        }
    }


    fun document(document: String): DocumentRef {
        if (document.isNullOrEmpty()) {
            throw RuntimeException("documentPath is empty")
        }
        ensureConnection()

        val documentRef = DocumentRef(ResourcePath.fromString(document), this)
        return documentRef
    }




    /**
     * Will请求：通过makeWill登记，revokeWill撤销；
     * disconnect时会撤销全部已登记的Will
     *
     */

    val connectionId get() = connectionManager.connectionId


    fun makeWill(willReqModel: ReqModel): Long {
        val model = WillReqModel()
        model.cid = connectionManager.connectionId
        model.endPoint = EndPoint.MAKE_WILL
        model.data = willReqModel


        // The id is recorded only after send returns, so a throwing send leaves nothing to revoke
        // later; the returned id is the inner request's id.
        send(model)

        willIdList.add(willReqModel.id)
        return willReqModel.id
    }

    fun revokeWill(id: Long) {
        revokeWillInternal(id)
        willIdList.remove(id)
    }


    private fun revokeWillInternal(id: Long) {

        val model = ReqModel()
        model.endPoint = EndPoint.REVOKE_WILL
        // The revoke request carries only the id, without a cid.
        model.data = mapOf("id" to id)

        send(model)
    }


    /**
     * Created on first use and shared through this agent by every reference it hands out.
     */
    internal val connectionManager: ConnectionManager by lazy {
        ConnectionManager(this)
    }


    /**
     * internal use
     */


    internal fun send(obj: ReqModel) {
        // The exact JSON that goes over the socket is logged and passed to reportInfo; without a
        // prior connect, ws.send throws.
        val msg = GsonUtil.toJson(obj)
        LTLog.d("-->${msg}")
        reportInfo?.invoke(msg)
        ws.send(msg)
    }

}
