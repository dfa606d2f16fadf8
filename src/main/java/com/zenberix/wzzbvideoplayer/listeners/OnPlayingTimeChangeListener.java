/*
 * Callback given the current playing time and the total duration.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnPlayingTimeChangeListener {
    void onPlayingTimeChange(int currentTime, int duration);
}
