package com.zenberix.playback.ui.listener;

import android.os.Bundle;
import android.view.View;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.ui.component.ComponentKey;

/**
 * A layer of the playback screen (video, controls, chat, PPT...): its view, and the player, error
 * and component events the container dispatches to it. It is also the router of its presenters.
 */
public interface IComponent extends BaseRouter {
    ComponentKey getKey();

    View getView();

    void bindStateGetter(PlayerStatusGetter getter);

    void setComponentEventListener(ComponentEventListener listener);

    void onPlayerEvent(int eventKey, Bundle bundle);

    void onErrorEvent(int eventKey, Bundle bundle);

    /**
     * An event another component sent.
     */
    default void onComponentEvent(int eventKey, Bundle bundle) {
    }

    void destroy();
}
