/*
 * Callback given a PlayerError holding an error code and message.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnPlayerErrorListener {
    void onError(com.zenberix.wzzbvideoplayer.player.error.PlayerError error);
}
