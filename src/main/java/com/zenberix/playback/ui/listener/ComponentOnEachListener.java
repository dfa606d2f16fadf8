package com.zenberix.playback.ui.listener;

/**
 * Called for each component of the manager.
 */
public interface ComponentOnEachListener {
    void onEach(IComponent component);
}
