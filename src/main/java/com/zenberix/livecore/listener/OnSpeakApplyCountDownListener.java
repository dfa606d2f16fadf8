package com.zenberix.livecore.listener;

/**
 * Time left of a speak application: elapsed and total in milliseconds, then the time-out.
 */
public interface OnSpeakApplyCountDownListener {
    void onTimeCountDown(int counter, int timeOut);

    void onTimeOut();
}
