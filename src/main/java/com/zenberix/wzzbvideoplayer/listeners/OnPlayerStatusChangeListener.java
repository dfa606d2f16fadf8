/*
 * Callback given the player's new PlayerStatus when it changes.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnPlayerStatusChangeListener {
    void onStatusChange(com.zenberix.wzzbvideoplayer.player.PlayerStatus status);
}
