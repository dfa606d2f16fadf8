package com.zenberix.playback.ui.listener;

/**
 * The result of deleting an own dot.
 */
public interface PBDotDeleteListener {
    void deleteSuccess();

    void deleteFailed();
}
