/*
 * Fans player, error and component events out to the components of a ComponentManager, calling
 * each one's matching handler with the same key and bundle.
 */
package com.zenberix.playback.ui.event;

import android.os.Bundle;

import com.zenberix.playback.ui.component.ComponentManager;
import com.zenberix.playback.ui.listener.ComponentFilter;

/**
 * Hands player, error and component events to the manager's components (those a filter lets
 * through, or all).
 */
public class EventDispatcher {
    private final ComponentManager manager;

    public EventDispatcher(ComponentManager manager) {
        this.manager = manager;
    }

    public void dispatchPlayEvent(int eventKey, Bundle bundle) {
        dispatchPlayEvent(null, eventKey, bundle);
    }

    /**
     * Every chosen component gets the same Bundle instance, so a handler that changes it affects
     * the components after it.
     */
    public void dispatchPlayEvent(ComponentFilter filter, int eventKey, Bundle bundle) {
        manager.forEach(filter, component -> component.onPlayerEvent(eventKey, bundle));
    }

    public void dispatchErrorEvent(int eventKey, Bundle bundle) {
        dispatchErrorEvent(null, eventKey, bundle);
    }

    public void dispatchErrorEvent(ComponentFilter filter, int eventKey, Bundle bundle) {
        manager.forEach(filter, component -> component.onErrorEvent(eventKey, bundle));
    }

    /**
     * Component events use forEach without a filter, unlike player and error events, which can be
     * narrowed.
     */
    public void dispatchComponentEvent(int eventKey, Bundle bundle) {
        manager.forEach(component -> component.onComponentEvent(eventKey, bundle));
    }
}
