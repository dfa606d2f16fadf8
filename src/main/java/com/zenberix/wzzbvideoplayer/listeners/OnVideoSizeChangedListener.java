/*
 * Callback given the new video width and height.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
