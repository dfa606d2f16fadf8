package com.zenberix.playback.ui.component.error;

import android.content.Context;
import android.os.Bundle;

import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;

/**
 * The error layer: a player error (its public code and message) is shown until the viewer
 * retries or leaves.
 */
public abstract class ErrorComponent extends BaseComponent {

    public ErrorComponent(Context context) {
        super(context);
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.ERROR_COMPONENT;
    }

    @Override
    public void onErrorEvent(int eventKey, Bundle bundle) {
        super.onErrorEvent(eventKey, bundle);
        showError(eventKey, bundle == null ? "" : bundle.getString("string_data"));
    }

    public abstract void showError(int code, String msg);

    public abstract void dismissError();
}
