/*
 * Turns one binary WebSocket frame into a typed response and posts it on EventBus for the
 * @Subscribe handlers. A frame is a 4-byte header length, a serialized Headers message, then the
 * body. The cmd header picks which protobuf type the body is parsed as and which wrapper carries
 * it. Frames with an unknown or missing cmd are logged and dropped, and any exception is caught,
 * so a bad frame produces no event.
 */
package com.ixtavan.ei.common.socket

import com.ixtavan.ei.library.utils.Blog

import common.Headers
import common.LoginResponse
import common.LogoutResponse
import common.Pong

import java.nio.ByteBuffer

import okio.ByteString

import org.greenrobot.eventbus.EventBus

import speech.AudioResponse

import jalnedex.TeamMessageReceiptDetailResponseDto
import jalnedex.TeamMessageReceiptResponseMap
import jalnedex.TeamMessageReceiptSaveListResponse

/**
 * 结果解析: 1. 解析当前帧 header   -> 根据 cmd 解析 body
 * 2. 发送解析后的结果
 */
class ResponseParser {

    fun parse(bytes: ByteString) {
        var response: BaseResponseWrapper<*>? = null
        try {

            val allBytes = bytes.toByteArray()
            // ByteBuffer reads big-endian by default, matching SocketApi.getHeaders. Example: if
            // the first four bytes are 0,0,0,12, the header is bytes 4..15 and the body starts at
            // index 16.
            val headerLengthBuffer = ByteBuffer.wrap(allBytes, 0, 4)
            val headerLengthInt = headerLengthBuffer.int

            val headerBytes = allBytes.sliceArray(4..(4 + headerLengthInt - 1))

            val headers = Headers.parseFrom(headerBytes)
            // Missing keys read as empty strings, so a frame without cmd matches no branch below
            // and is dropped.
            val requestId = headers.getHeadersOrDefault("requestId", "")
            val cmd = headers.getHeadersOrDefault("cmd", "")
            val code = headers.getHeadersOrDefault("code", "")
            val msg = headers.getHeadersOrDefault("msg", "")
            // A frame with no body yields a zero-length array here, which the protobuf parsers
            // read as an all-default message.
            val bodyBytes = allBytes.sliceArray((4 + headerLengthInt) until allBytes.size)

            Blog.d(TAG, "cmd=$cmd, requestId=$requestId,code=$code,msg=$msg")

            val responseHeader = Header(code, msg, requestId, cmd)

            // Each branch only parses; the wrapper's class is what routes it to the matching
            // @Subscribe handler, such as NewWebSocketClient.onLoginEvent for /link/login.
            when (cmd) {
                "/link/ping" -> {
                    val pong = Pong.parseFrom(bodyBytes)
                    val responseWrapper = PongResponseWrapper(responseHeader, pong)
                    response = responseWrapper
                }
                "/link/logout" -> {
                    val logoutResponse = LogoutResponse.parseFrom(bodyBytes)
                    val logoutResponseWrapper = LogoutResponseWrapper(responseHeader, logoutResponse)
                    response = logoutResponseWrapper
                }
                "/link/login" -> {
                    val loginResponse = LoginResponse.parseFrom(bodyBytes)
                    response = LoginResponseWrapper(responseHeader, loginResponse)
                }
                "/teamMessageReceipt/getReceiptCount" -> {
                    val responseMap = TeamMessageReceiptResponseMap.parseFrom(bodyBytes)
                    val responseDtoWrapper = TeamMessageReceiptResponseMapWrapper(responseHeader, responseMap)
                    response = responseDtoWrapper
                }
                "/teamMessageReceipt/getReceiptDetail" -> {
                    val responseDto = TeamMessageReceiptDetailResponseDto.parseFrom(bodyBytes)
                    val teamMessageReceiptResponseDtoWrapper = TeamMessageReceiptDetailResponseDtoWrapper(responseHeader, responseDto)
                    response = teamMessageReceiptResponseDtoWrapper
                }
                "/teamMessageReceipt/saveList" -> {
                    val response1 = TeamMessageReceiptSaveListResponse.parseFrom(bodyBytes)
                    val responseWrapper = TeamMessageReceiptSaveListResponseWrapper(responseHeader, response1)
                    response = responseWrapper
                }
                "/audio/transcribe" -> {
                    //audio
                    val audioResponse = AudioResponse.parseFrom(bodyBytes)
                    val responseWrapper =
                        AudioResponseWrapper(responseHeader, audioResponse)
                    response = responseWrapper
                }
            }
            if (response != null) {
                Blog.d(TAG, "response: ${response.response}")
                EventBus.getDefault().post(response)
            } else {
                Blog.d(TAG, "parse: error responseWrapper= null,cmd=$cmd")
            }
        } catch (e: Exception) {
            // A header length larger than the frame makes sliceArray throw and ends up here, as do
            // protobuf parse errors; the frame is then lost without any event.
            e.printStackTrace()
            Blog.e("parse: error ${e.message}")
        }
    }

    companion object {
        private const val TAG = "ResponseParser"
    }
}
