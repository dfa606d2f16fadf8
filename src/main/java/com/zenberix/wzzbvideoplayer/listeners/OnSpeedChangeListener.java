/*
 * Callback given the new playback speed after it changes.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnSpeedChangeListener {
    void onSpeedChanged(float speed);
}
