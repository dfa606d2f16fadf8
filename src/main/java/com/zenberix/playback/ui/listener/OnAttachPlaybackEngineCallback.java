package com.zenberix.playback.ui.listener;

/**
 * Whether PlaybackView could take the engine's player.
 */
public interface OnAttachPlaybackEngineCallback {
    void success();

    void error();
}
