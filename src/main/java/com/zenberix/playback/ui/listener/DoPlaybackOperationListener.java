/*
 * Callback pair that lets other components start or pause video playback.
 */
package com.zenberix.playback.ui.listener;

public interface DoPlaybackOperationListener {

    void startVideo();

    void pauseVideo();
}
