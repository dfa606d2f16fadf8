/*
 * Callback given the buffered amount of the media as a percentage.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnBufferedUpdateListener {
    void onBufferedPercentageChange(int percentage);
}
