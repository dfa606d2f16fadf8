package com.zenberix.livecore.wrapper.listener;

public interface LPPlayerListener {
    /** The user's first video frame has arrived. */
    void onReadyToPlay(String userId);
}
