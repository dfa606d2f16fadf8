/*
 * Runs two repeating callbacks on the main thread, one every counterInterval milliseconds and one
 * every 1000 milliseconds. proxyPlayEvent starts or stops both from player event codes. Each
 * handler message calls the listener and then posts the next message, but only while start and
 * isLegal are both true. cancel clears start and removes any pending messages, which ends both
 * chains.
 */
package com.zenberix.wzzbvideoplayer.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenberix.wzzbvideoplayer.event.OnCounterListener;

/**
 * 一个播放器内部的计时器
 */
public class InternalTimerCounter {
    /**
     * 计时事件发生的间隔，单位毫秒。
     * **/
    private int counterInterval;
    /**
     * 内部激发计时器的事件
     ***/
    private Handler mHandler;
    /**
     判断是否是合法的事件
     **/
    private boolean isLegal;
    /**
     * 标识 激发计时器的事件
     **/
    private final int MSG_CODE_COUNTER = 1;
    /**
     * 每秒激发一次的事件
     **/
    private Handler handler;
    private final int MSG_CODE_SECOND = 2;
    private boolean start;
    private OnCounterListener counterListener;

    /**
     * Both handlers use the main looper, so the listener always runs on the UI thread, whatever
     * thread builds the counter.
     */
    public InternalTimerCounter(int pollingTime) {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == MSG_CODE_COUNTER) {
                    // A message still delivered after stopping ends its chain here without calling
                    // the listener or posting again.
                    if (!start || !isLegal)
                        return;

                    if (counterListener != null)
                        counterListener.onCounterUpdated();

                    // The next post comes after the listener returns, so with 500 ms and a
                    // listener that takes 20 ms, ticks are about 520 ms apart.
                    nextLoop();
                }
            }
        };
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == MSG_CODE_SECOND) {
                    if (!start || !isLegal)
                        return;

                    if (counterListener != null)
                        counterListener.onSecondUpdated();

                    nextSecondLoop();
                }
            }
        };
        counterInterval = pollingTime;
    }

    /**
     * 取消该计时器，将计时设置为否，同时移除两个标志
     */
    private void cancel() {
        start = false;
        mHandler.removeMessages(MSG_CODE_COUNTER);
        handler.removeMessages(MSG_CODE_SECOND);
    }

    private void nextLoop() {
        // Removing first keeps at most one counter message pending.
        mHandler.removeMessages(MSG_CODE_COUNTER);
        mHandler.sendEmptyMessageDelayed(MSG_CODE_COUNTER, counterInterval);
    }

    private void nextSecondLoop() {
        handler.removeMessages(MSG_CODE_SECOND);
        handler.sendEmptyMessageDelayed(MSG_CODE_SECOND, 1000);
    }

    /**
     * 启动计时器，立即发送两个标志
     */
    private void start() {

        // Repeated start events do not reset the schedule that is already running.
        if (start)
            return;

        start = true;

        mHandler.removeMessages(MSG_CODE_COUNTER);
        // The first tick goes out right away instead of after one interval.
        mHandler.sendEmptyMessage(MSG_CODE_COUNTER);
        handler.removeMessages(MSG_CODE_SECOND);
        handler.sendEmptyMessage(MSG_CODE_SECOND);
    }

    /**
     * 把播放事件代理出去
     * @param event code of event
     * @param bundle detailed information of this event
     */
    public void proxyPlayEvent(int event, Bundle bundle) {

        boolean reset = false;
        boolean opened = false;

        // The first group of codes allows and starts counting, the second forbids and cancels it,
        // and any other code leaves the timer as it is.
        switch (event) {
            // 这些事件启动计时
            case -99001:
            case -99004:
            case -99006:
                isLegal = true;
                opened = true;
                break;
            // 这些事件停止计时
            case -99005:
            case -99007:
            case -99008:
            case -99009:
            case -99016:
                isLegal = false;
                reset = true;
                break;
            default:
                break;
        }

        if (opened)
            start();

        if (reset)
            cancel();
    }

    /**
     * A message already queued keeps its old delay; the new interval applies from the next post.
     */
    public void setCounterInterval(int counterInterval) {
        this.counterInterval = counterInterval;
    }

    public void setCounterListener(OnCounterListener counterListener) {
        this.counterListener = counterListener;
    }
}
