package com.zenberix.playback.ui.listener;

/**
 * What the playback screen offers its view: leaving it.
 */
public interface PlaybackRouterListener {
    /**
     * @param callSuper true: leave at once; false: ask first
     */
    void exit(boolean callSuper);
}
