/*
 * Builds the binary request frames for the socket and hands them to the one NewWebSocketClient
 * owned by the shared instance. Every frame is getHeaders(cmd, requestId) followed by the protobuf
 * body, the same layout ResponseParser reads back. Replies are not returned here; they arrive
 * later as EventBus events whose header carries a requestId, which callers that pass or receive
 * one can compare.
 */
package com.ixtavan.ei.common.socket

import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.utils.Blog

import common.Headers
import common.LoginRequest
import common.Ping

import java.nio.ByteBuffer
import java.util.UUID

import speech.AudioRequest

import jalnedex.TeamMessageReceiptDetailRequestDto
import jalnedex.TeamMessageReceiptRequestDto
import jalnedex.TeamMessageReceiptSaveListRequest

class SocketApi {

    /**
     * One client per SocketApi; because instance is a lazy singleton, the app shares a single
     * link.
     */
    private val webSocketClient = NewWebSocketClient()

    companion object {
        @JvmStatic
        fun getInstance() = instance

        private const val TAG = "SocketApi"

        @JvmStatic
        @get:JvmName("instance")
        val instance: SocketApi by lazy {
            SocketApi()
        }


    }

    //request
    private fun getHeaders(cmd: String, requestId: String = UUID.randomUUID().toString()): ByteArray {
        val headers = Headers.newBuilder()
            .putHeaders("cmd", cmd)
            .putHeaders("requestId", requestId)
            .build()
        Blog.d(TAG, "Headers: $cmd, $requestId")

        val byteArray = headers.toByteArray()

        val headerSize = byteArray.size


        // The size goes in as a 4-byte big-endian int. Example: a 30-byte Headers message yields
        // 0,0,0,30 followed by those 30 bytes.
        val headerSizeBuffer = ByteBuffer.allocate(4).putInt(headerSize).array()


        return headerSizeBuffer + byteArray

    }


    //=============request================

    /**
     * 获取接单状态
     */
    fun getReceiptDetail(teamId: String, messageId: String) {
        // A random requestId is generated here and not returned, so the caller cannot match the
        // reply to this call by id.
        val headers = getHeaders("/teamMessageReceipt/getReceiptDetail")
        val requestDetail =
            TeamMessageReceiptDetailRequestDto.newBuilder().setTeamImId(teamId)
                .setMessageId(messageId).build()
        Blog.d(TAG, "getReceiptDetail: $requestDetail")
        val messageBytes = requestDetail.toByteArray()

        webSocketClient.sendRequest(headers + messageBytes)


    }

    /**
     * 根据消息id获取接单数和总人数
     */
    fun getReceipts(teamId: String, ids: List<String>) {
        val headers = getHeaders("/teamMessageReceipt/getReceiptCount")
        val requestDto = TeamMessageReceiptRequestDto.newBuilder().setTeamImId(teamId)
            .addAllMessageIds(ids)
            .build()
        Blog.d(TAG, "getReceipts: $requestDto")
        val bytes = requestDto.toByteArray()

        webSocketClient.sendRequest(headers + bytes)

    }


    /**
     * 保存消息回执列表
     * @return 当前request的requestId
     */
    fun saveReceiptList(teamMessageReceiptList: List<LargeTeamMessageReceipt>): String {

        val list = teamMessageReceiptList.map { it.toTeamMessageReceiptSaveRequest() }
        val saveListRequest = TeamMessageReceiptSaveListRequest.newBuilder()
            .addAllMessageReceiptList(list)
            .build()

        Blog.d(TAG, "saveReceiptListRequest: $saveListRequest")


        // Generated here rather than inside getHeaders so it can be returned and compared with the
        // requestId in the reply's header.
        val requestId = UUID.randomUUID().toString()

        val headers = getHeaders("/teamMessageReceipt/saveList", requestId)

        webSocketClient.sendRequest(headers + saveListRequest.toByteArray())
        return requestId

    }

    /**
     * 请求语音转文字
     */
    fun audioTranscribe(requestId: String, msgId: String, audioUrl: String, duration: Int) {
        // The caller supplies the requestId, which lets it pair the /audio/transcribe reply with
        // this message.
        val headers = getHeaders("/audio/transcribe", requestId)

        val audioRequest = AudioRequest.newBuilder().setAudioUrl(audioUrl)
            .setAudioFormat("2")
            .setDuration(duration)
            .setMsgId(msgId)
            .build()
        Blog.d(TAG, "audioTranscribe: $audioRequest")


        webSocketClient.sendRequest(headers + audioRequest.toByteArray())


    }


    /**
     * 消息回执心跳
     */
    fun ping() {
        Blog.d(TAG, "ping: ")
        val headers = getHeaders("/link/ping")

        val ping = Ping.newBuilder().setTimestamp(System.currentTimeMillis()).build()
        // Sent through sendRequest, so a ping with no link is queued and triggers connect().
        webSocketClient.sendRequest(headers + ping.toByteArray())

    }


    /**
     * 退出登录
     */
    fun logout() {
        Blog.d(TAG, "logout: ")
        val headers = getHeaders("/link/logout")
        // Logout has no body, so the frame ends right after the header. With no open link there is nothing to
        // log out: queued, it would log out the next account's link.
        webSocketClient.sendIfLinked(headers)

    }


    /**
     * 登录
     */
    fun getLoginRequest(): ByteArray {
        Blog.d(TAG, "login: ")
        // NewWebSocketClient.login calls this on every socket open, so each login gets a fresh
        // requestId and the token current at that moment.
        val headers = getHeaders("/link/login")

        val loginRequest = LoginRequest.newBuilder()
            .setToken("Bearer " + AuthManager.getInstance().accessToken).build()
        // the request carries the access token, so only its size is logged
        Blog.d(TAG, "getLoginRequest: size=${loginRequest.serializedSize}")
        val bytes = loginRequest.toByteArray()

        return headers + bytes
    }


    fun connect() {
        // Opens the link only if none is open or opening and the network is available.
        webSocketClient.connect()
    }


}
