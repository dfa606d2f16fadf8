/*
 * Keeps a websocket alive by sending a ping every 40 seconds on a single-thread scheduler, and
 * reconnects once more than three pings go unanswered. Pong events arrive through EventBus and
 * reset the missed-ping counter. Each pong's server timestamp is also compared with the device
 * clock, and a toast is shown at most once per five minutes when the two differ by more than five
 * minutes. start must be called with a client before pinging begins; release stops the scheduler
 * and clears the counter.
 */
package com.ixtavan.ei.common.socket

import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.showToast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class HeartBeatHelper {

    companion object {
        private const val TAG = "HeartBeatHelper"

        const val pingIntervalMillis = 40000L
        const val tipLimit = 5 * 60 * 1000L
        const val timeOffset = 5 * 60 * 1000L
        const val timeOffsetTip = "当前设备系统时间不正确，请检查设备的日期时间设置"
    }

    private var executor: ScheduledExecutorService? = null
    /**
     * Counts pings sent since the last successful pong. It is changed both from the scheduler
     * thread and from the thread that posts the pong, which is why those updates are synchronized.
     */
    private var pingCount = 0
    /**
     * Server timestamp of the last clock-offset toast; later pong times are compared with it to
     * keep toasts tipLimit apart.
     */
    private var lastShowTipTime = 0L

    init {
        EventBus.getDefault().register(this)
    }

    private fun sendPing(client: NewWebSocketClient) {
        Blog.d(TAG, "sendPing: $pingCount")
        SocketApi.getInstance().ping()
        val count = synchronized(this) { ++pingCount }
        // Pings 1 to 3 pass without action, and the fourth unanswered ping triggers reConnect. The
        // counter is not reset here, so every later tick reconnects again until a pong or release
        // sets it back to 0.
        if (count > 3) {
            client.reConnect()
        }
    }

    @Subscribe
    fun onReadPong(pong: PongResponseWrapper) {
        if (pong.header.isSuccessful()) {
            Blog.d(TAG, "onReadPong: ")
            synchronized(this) { pingCount = 0 }
            val nowTime = System.currentTimeMillis()
            val pongTime = pong.response.timestamp
            // Example: with pongTime 1,400,000 and nowTime 1,000,000, the difference of 400,000 ms
            // exceeds 300,000 ms. A toast then shows only if the previous toast was more than
            // 300,000 ms earlier by server time.
            if (abs(pongTime - nowTime) > timeOffset && pongTime - lastShowTipTime > tipLimit) {
                showToast(timeOffsetTip, 1)
                lastShowTipTime = pongTime
            }
        }
    }

    fun release() {
        Blog.d(TAG, "Heard beat release: ")
        // shutdown cancels future periodic runs, though a ping that is already running may still
        // finish.
        executor?.shutdown()
        executor = null
        pingCount = 0
    }

    fun start(webSocketClient: NewWebSocketClient) {
        Blog.d(TAG, "Heart beat start: ")
        // Reuses a live executor; after release it is null, so a fresh single-thread executor is
        // created.
        if (executor == null) {
            executor = ScheduledThreadPoolExecutor(1)
        }
        val runnable = Runnable {
            sendPing(webSocketClient)
        }
        // Fixed rate: the first ping goes out 2,000 ms after start, then one every 40,000 ms on
        // the executor's single thread.
        executor?.scheduleAtFixedRate(runnable, 2000, pingIntervalMillis, TimeUnit.MILLISECONDS)
    }
}
