package com.zenberix.playback.ui.listener;

/**
 * The playback is being left.
 */
public interface LiveBackQuitListener {
    void onQuit();
}
