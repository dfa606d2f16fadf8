/*
 * Callback told when the first frame is shown.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnFirstFrameListener {
    void onFirstFrame();
}
