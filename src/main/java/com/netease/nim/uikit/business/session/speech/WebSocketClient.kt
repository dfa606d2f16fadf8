/*
 * Streams speech-recognition requests to a backend over a WebSocket and passes the protobuf
 * replies to a SpeechCallback on the main thread. send stores the request as current, then either
 * writes it on the open socket or starts a connection; onOpen adopts the new socket and writes the
 * stored request. Binary replies with code 0 go to notifySpeechResult; other codes and parse
 * failures go to notifySpeechError. Shared state is guarded by the instance monitor, and
 * mPendingSocket decides which socket's callbacks may still change it.
 */
package com.netease.nim.uikit.business.session.speech

import com.ixtavan.ei.library.AppExecutors
import com.ixtavan.ei.library.http.BackendEnv
import com.ixtavan.ei.library.http.exception.ApiException
import com.ixtavan.ei.library.utils.Blog
import com.google.protobuf.TextFormat
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import java.io.IOException
import speech.AudioRequest
import speech.AudioResponse

class WebSocketClient(val callback: SpeechCallback) {
    private var mWebSocket: WebSocket? = null
    /**
     * Only one request is tracked; a later send overwrites it, and errors are reported with
     * whichever request is current when they arrive.
     */
    private var mCurRequest: AudioRequest? = null;
    private var isConnecting = false
    /**
     * The socket most recently started by connect; onOpen and onFailure ignore callbacks from any
     * other socket.
     */
    private var mPendingSocket: WebSocket? = null

    @Synchronized
    private fun connect() {
        Blog.d(TAG, "connect() called")
        val request = Request.Builder()
            .url(BackendEnv.getInstance().HOST.speechUrl)
            .build()
        // Set before the socket exists so a send arriving before onOpen does not start a second
        // connection.
        isConnecting = true
        mPendingSocket = httpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                super.onOpen(webSocket, response)
                Blog.d(TAG, "onOpen() called with:  response = [$response]")
                // Listener callbacks run on OkHttp's threads, so they lock the outer client; a
                // plain synchronized(this) here would lock the listener object instead.
                synchronized(this@WebSocketClient) {
                    // A socket dropped by release or replaced by a newer connect is cancelled
                    // instead of adopted.
                    if (webSocket !== mPendingSocket) {
                        webSocket.cancel()
                        return
                    }
                    mWebSocket = webSocket
                    // Writes the request that send stored while connecting; if an error has
                    // cleared it, nothing is sent and the socket just stays open.
                    sendAfterConnect(webSocket);
                    isConnecting = false
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                super.onMessage(webSocket, text)
                Blog.d(TAG, "onMessage() called with:  text = [$text]")

            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                super.onMessage(webSocket, bytes)
                try {
                    val response: AudioResponse = AudioResponse.parseFrom(bytes.toByteArray())
                    Blog.d(
                        TAG,
                        "onMessage() called with:  response=" + TextFormat.printToUnicodeString(
                            response
                        )
                    )
                    // Any non-zero code becomes an ApiException carrying the reply's code and msg,
                    // which ends the current request.
                    if (response.code == 0) {
                        notifySpeechResult(response)
                    } else {
                        notifySpeechError(
                            ApiException(
                                response.code,
                                response.msg
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Blog.d(TAG, "onMessage() : Exception e=$e")
                    // Malformed bytes are reported like a server error and also clear the current
                    // request.
                    notifySpeechError(e)
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosing(webSocket, code, reason)
                // Cancels rather than finishing the close handshake, and reports the pending request
                // to the callback as an error.
                webSocket.cancel()
                mWebSocket = null
                notifySpeechError(IOException("Socket closing: $code $reason"))
                isConnecting = false
                Blog.d(TAG, "onClosing() called with:  code = [$code], reason = [$reason]")
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                super.onFailure(webSocket, t, response)
                t.printStackTrace()
                Blog.d(TAG, "onFailure() called with:  t = [$t], response = [$response]")
                // A socket dropped by release or by onOpen above reports nothing.
                if (webSocket !== mPendingSocket) return
                // Only reached for the current socket, so a stale socket cannot clear a newer
                // connection's state.
                mWebSocket = null
                isConnecting = false
                notifySpeechError(t)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                Blog.d(TAG, "onClosed() called with:  code = [$code], reason = [$reason]")
                // Clears state without notifying, since onClosing has already reported the error.
                mWebSocket = null
                mCurRequest = null
                isConnecting = false
            }
        })
    }

    @Synchronized
    private fun sendAfterConnect(webSocket: WebSocket) {
        Blog.d(TAG, "sendAfterConnect() called " + mCurRequest?.requestId)
        mCurRequest?.let {
            val bytes = it.toByteArray()
            webSocket.send(ByteString.of(bytes, 0, bytes.size))
        }
    }

    @Synchronized
    fun inProgress(): Boolean {
        return mCurRequest != null
    }

    @Synchronized
    fun notifySpeechError(t: Throwable) {
        Blog.d(TAG, "notifySpeechError() called with: t = [$t] ," + mCurRequest?.requestId + ' ')
        // The request is captured before the post, so clearing mCurRequest just below does not
        // change what the callback receives; with no current request nothing is posted.
        mCurRequest?.let { request ->
            AppExecutors.getInstance().mainThread().execute {
                callback.onSpeechToTextError(request, t)
            }
        }
        mCurRequest = null
    }

    @Synchronized
    fun notifySpeechResult(audioResponse: AudioResponse) {
        Blog.d(TAG, "notifySpeechEvent() called with: audioResponse = [" + audioResponse.requestId + "]")
        AppExecutors.getInstance().mainThread().execute {
            callback.onSpeechToTextResult(audioResponse)
        }
        // Partial results leave the request current, so inProgress stays true until a reply marks
        // completed.
        if (audioResponse.completed) {
            mCurRequest = null
        }
    }

    @Synchronized
    fun release() {
        Blog.d(TAG, "release: ")
        // During a pending connection mWebSocket is still null; nulling mPendingSocket makes
        // onOpen cancel that socket when it opens.
        mWebSocket?.cancel()
        mWebSocket = null
        mCurRequest = null
        mPendingSocket = null
        isConnecting = false
    }

    @Synchronized
    fun send(audioRequest: AudioRequest) {
        Blog.d(TAG, "sendRequest: audioRequest=$audioRequest")
        val mWebSocket = this.mWebSocket
        this.mCurRequest = audioRequest
        if (mWebSocket == null) {
            // While connecting, the new request only replaces the stored one and is sent from
            // onOpen.
            if (!isConnecting) {
                connect()
            }
            Blog.d(TAG, "sendRequest: mWebSocket == null,connect " + isConnecting)
        } else {
            sendAfterConnect(mWebSocket)
        }
    }

    companion object {
        /**
         * A single OkHttpClient is shared by every instance.
         */
        val httpClient = OkHttpClient.Builder().build()
        private const val TAG = "WebSocketClient"
    }
}
