/*
 * Callback receiving an error event as an integer code and a Bundle.
 */
package com.zenberix.wzzbvideoplayer.event;

public interface OnErrorEventListener {
    void onErrorEvent(int eventCode, android.os.Bundle bundle);
}
