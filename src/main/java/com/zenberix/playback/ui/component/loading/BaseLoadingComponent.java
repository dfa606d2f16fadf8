package com.zenberix.playback.ui.component.loading;

import android.content.Context;
import android.os.Bundle;

import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;

/**
 * The loading layer shown while a video opens: step 1 of 2 once the player is prepared, step 2
 * (the end, which removes the layer) at the first frame.
 */
public abstract class BaseLoadingComponent extends BaseComponent {
    private static final int MAX_STEP = 2;

    public BaseLoadingComponent(Context context) {
        super(context);
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.LOADING_COMPONENT;
    }

    @Override
    public void onPlayerEvent(int eventKey, Bundle bundle) {
        super.onPlayerEvent(eventKey, bundle);
        switch (eventKey) {
            case -99018:
                showLadingSteps(1, MAX_STEP);
                break;
            case -99055:
                showLadingSteps(MAX_STEP, MAX_STEP);
                break;
            default:
                break;
        }
    }

    /**
     * An error replaces the loading.
     */
    @Override
    public void onErrorEvent(int eventKey, Bundle bundle) {
        super.onErrorEvent(eventKey, bundle);
        dismissLoading();
        releaseComponent();
    }

    public abstract void showLadingSteps(int currentStep, int maxStep);

    /**
     * A text on the loading screen (e.g. what is cached).
     */
    public abstract void showCacheInfo(String info);

    protected abstract void dismissLoading();
}
