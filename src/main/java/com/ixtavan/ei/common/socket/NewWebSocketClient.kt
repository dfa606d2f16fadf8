/*
 * Keeps one OkHttp WebSocket to the speech host, logs in on it, and sends binary request frames
 * only after that login succeeds. connect() opens the socket and sets the connecting flag, and
 * onOpen stores the socket and sends the login frame. The binary reply goes through
 * ResponseParser, which posts a LoginResponseWrapper on EventBus; onLoginEvent then flushes the
 * queued frames, starts the heartbeat and clears the flag. sendRequest queues every frame, so
 * frames written while connecting wait for that login, and closes, failures, logouts and network
 * events drive reset() and reconnects.
 */
package com.ixtavan.ei.common.socket

import com.ixtavan.ei.common.event.NetworkChangeEvent
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.http.BackendEnv
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.NetworkUtil

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

//TODO 退后台是否需要停止, 是否需要锁??, 多线程是否会出现问题, 心跳是否可进一步优化, 离开房间是否需要断开??
class NewWebSocketClient {
    /**
     * True from connect() until the login reply arrives or reset() runs; while set, connect() does
     * nothing and sendRequest only queues.
     */
    private var mIsConnecting = false

    /**
     * Complete frames waiting for a successful login; sendPendingRequest sends them in insertion
     * order and then empties the list.
     */
    private var mPendingRequest = ArrayList<ByteString>()

    /**
     * Set in onOpen, so it is non-null only once the socket has opened; connect() and sendRequest
     * test it to tell an open link from none.
     */
    private var mWebSocket: WebSocket? = null
    /**
     * Set as soon as the socket is created, before it opens; onFailure compares against it to
     * ignore callbacks from a socket that reset() has already dropped.
     */
    private var mCurrentSocket: WebSocket? = null
    private val mResponseParser = ResponseParser()
    private val mHeartBeatHelper = HeartBeatHelper()

    init {
        EventBus.getDefault().register(this)
    }

    companion object {
        private const val TAG = "NewWebSocketClient"
        private const val CLOSE_CODE_TRY_AGAIN = 4000

        val sHttpClient: OkHttpClient = OkHttpClient.Builder().build()
    }

    @Synchronized
    fun isConnecting(): Boolean {
        return mIsConnecting
    }

    /**
     * SocketApi.getLoginRequest reads the access token at this moment, so each newly opened socket
     * logs in with the current token.
     */
    private fun login(webSocket: WebSocket) {
        Blog.d(TAG, "login")
        val loginRequest = SocketApi.instance.getLoginRequest()
        webSocket.send(ByteString.of(loginRequest, 0, loginRequest.size))
    }


    @Synchronized
    private fun reset() {
        Blog.d(TAG, "reset: ")
        // Cancelling both covers a socket that has opened (mWebSocket) and one that is still
        // opening (only mCurrentSocket).
        mWebSocket?.cancel()
        mCurrentSocket?.cancel()
        mCurrentSocket = null

        mWebSocket = null
        setConnecting(false)

        mHeartBeatHelper.release()
    }


    @Synchronized
    private fun sendPendingRequest(webSocket: WebSocket) {
        Blog.d(TAG, "sendRequest: queue.size = ${mPendingRequest.size}")
        mPendingRequest.forEach {
            webSocket.send(it)
        }

        mPendingRequest.clear()
    }

    @Synchronized
    fun connect() {
        Blog.d(TAG, "connect() called")
        if (!NetworkUtil.isNetAvailable(AppConfig.application)) {
            Blog.d(TAG, "connect(): network is not available")
            return
        }
        // Both checks stop a second socket from opening while one is opening or open; a request
        // made meanwhile just waits in the queue.
        if (!isConnecting() && mWebSocket == null) {
            val response = Request.Builder().url(BackendEnv.getInstance().HOST.speechUrl).build()
            setConnecting(true)
            mCurrentSocket = sHttpClient.newWebSocket(response, object : WebSocketListener() {
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    super.onClosed(webSocket, code, reason)
                    Blog.d(TAG, "onClosed() called with:  code = [$code], reason = [$reason]")
                    reset()
                    // Only this close code schedules a new connect(), after the 40000 delay; any
                    // other close leaves the client down until a request, a network event or
                    // reConnect() calls connect().
                    if (code == CLOSE_CODE_TRY_AGAIN) {
                        AppConfig.handler.postDelayed({
                            connect()
                        }, 40000)
                    }
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    super.onClosing(webSocket, code, reason)
                    Blog.d(TAG, "onClosing() called with:  code = [$code], reason = [$reason]")
                    // Echoes the peer's code and reason to complete the close handshake, so
                    // onClosed follows.
                    webSocket.close(code, reason)
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    super.onFailure(webSocket, t, response)
                    t.printStackTrace()
                    Blog.d(
                        TAG,
                        "onFailure() called with:  t = [$t], response = [$response]"
                    )
                    synchronized(this@NewWebSocketClient) {
                        // A failure from a socket that is no longer current, such as one reset()
                        // cancelled before a new connect(), is stale: it neither resets the new
                        // socket nor schedules another reconnect.
                        if (webSocket !== mCurrentSocket) return
                        reset()
                    }

                    AppConfig.handler.postDelayed(
                        {
                            connect()
                        }, 40000
                    )
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    super.onMessage(webSocket, text)
                    Blog.d(TAG, "onMessage() called with:  text = [$text]")

                }

                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    super.onMessage(webSocket, bytes)
                    Blog.d(TAG, "onMessage: ")

                    mResponseParser.parse(bytes)

                }

                override fun onOpen(webSocket: WebSocket, response: Response) {
                    super.onOpen(webSocket, response)
                    // sendIfLinked still refuses and sendRequest still only queues from here,
                    // because the connecting flag stays set until the login reply.
                    mWebSocket = webSocket
                    Blog.d(TAG, "onOpen() called with:  response = [$response]")
                    login(webSocket)
                }
            })
        } else {
            Blog.d(TAG, "connect() ${isConnecting()},$mWebSocket")
        }
    }


    @Synchronized
    fun setConnecting(isConnecting: Boolean) {
        mIsConnecting = isConnecting
    }

    @Subscribe
    fun onLoginEvent(responseWrapper: LoginResponseWrapper) {
        if (responseWrapper.header.isSuccessful()) {
            // login success
            val webSocket = mWebSocket
            if (webSocket != null) {
                Blog.d(TAG, "onLoginEvent: 登录成功")
                sendPendingRequest(webSocket)
                mHeartBeatHelper.start(this)
            } else {
                Blog.d(TAG, "onLoginEvent: webSocket == null")
            }
        } else {
            Blog.d(TAG, "onLoginEvent: 登录失败 code=${responseWrapper.header.code}")
            // login failed
            reset()
        }
        // Cleared in both branches so the next connect() or sendRequest is not blocked; after a
        // failed login reset() has dropped the socket, so the next request opens a new one.
        setConnecting(false)
    }

    @Subscribe
    fun onLogoutEvent(responseWrapper: LogoutResponseWrapper) {
        Blog.d(TAG, "onLogoutEvent: ")
        reset()
    }


    @Subscribe
    fun onNetworkChange(networkChangeEvent: NetworkChangeEvent) {
        if (networkChangeEvent.isAvailable &&
            mWebSocket == null
        ) {
            if (!isConnecting()) {
                connect()
            } else {
                Blog.d(TAG, "onAvailable: isConnecting")
            }
        }
    }


    @Synchronized
    fun reConnect() {
        Blog.d(TAG, "reConnect: ")
        // reset() clears mWebSocket and the flag first, which connect() needs before it will open
        // a socket.
        reset()
        connect()
    }
    /**
     * Sends on an open link. With none, or one still opening (no session yet: it logs in with the token of its
     * onOpen), the request is dropped, not queued for a later login.
     */
    @Synchronized
    fun sendIfLinked(requestBytes: ByteArray) {
        if (mWebSocket != null && !isConnecting()) {
            sendRequest(requestBytes)
        }
    }

    @Synchronized
    fun sendRequest(requestBytes: ByteArray) {
        val webSocket = mWebSocket

        // Queued before any check, so a frame sent while connecting is not lost: it goes out now
        // if logged in, otherwise on the next successful login.
        val request = ByteString.of(requestBytes, 0, requestBytes.size)
        mPendingRequest.add(request)


        Blog.d(TAG, "sendRequest: $webSocket, isConnecting=$mIsConnecting")
        if (!isConnecting()) {
            if (webSocket != null) {
                sendPendingRequest(webSocket)
            } else {
                // connect() sets the flag, so later requests only queue until login; with no
                // network it returns at once and the frame waits for a later flush.
                connect()
            }
        }

    }




}
