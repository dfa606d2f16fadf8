package com.zenberix.playback.ui.listener;

/**
 * Chooses the components an event is dispatched to.
 */
public interface ComponentFilter {
    boolean filter(IComponent component);
}
