/*
 * Callback receiving a player event as an integer code and a Bundle.
 */
package com.zenberix.wzzbvideoplayer.event;

public interface OnPlayerEventListener {
    void onPlayerEvent(int eventCode, android.os.Bundle bundle);
}
