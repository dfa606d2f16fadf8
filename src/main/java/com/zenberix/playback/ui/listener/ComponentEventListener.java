package com.zenberix.playback.ui.listener;

import android.os.Bundle;

/**
 * Receives the events a component sends (play, pause, seek, mount, ...).
 */
public interface ComponentEventListener {
    void onComponentEvent(int eventKey, Bundle bundle);
}
