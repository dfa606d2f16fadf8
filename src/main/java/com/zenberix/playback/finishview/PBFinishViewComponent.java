/*
 * A component inflated from its own layout, with a replay button and a back button wired up in
 * onInitListeners.
 */
package com.zenberix.playback.finishview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

/**
 * Shown when a pure playback (entity type "3") has played to its end: watch it again, or leave.
 */
public class PBFinishViewComponent extends BaseComponent {

    public PBFinishViewComponent(Context context) {
        super(context);
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.FINISH_VIEW_COMPONENT;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View onCreateComponentView(Context context) {
        // Inflated without a parent, so the layout attributes of the XML root are not applied
        // here.
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_finish_view, null);
    }

    @Override
    protected void onInitView() {
    }

    @Override
    protected void onInitListeners() {
        findViewById(R.id.wzzb_finish_view_replay).setOnClickListener(v -> {
            // The seek to 0 comes before play so playback restarts from the beginning; then the
            // finish view removes itself.
            requestSeek(BundlePool.obtain(0));
            requestPlay(BundlePool.obtain());
            releaseComponent();
        });
        // Leaving is not done here; a request-exit event is sent for the host to handle.
        findViewById(R.id.wzzb_finish_view_back).setOnClickListener(v -> notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_EXIT, null));
    }
}
