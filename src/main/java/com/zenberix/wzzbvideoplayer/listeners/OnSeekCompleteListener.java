/*
 * Callback told when a seek has finished.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnSeekCompleteListener {
    void onSeekComplete();
}
