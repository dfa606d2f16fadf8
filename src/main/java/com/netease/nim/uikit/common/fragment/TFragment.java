/*
 * Chat fragments get the id of the container they are placed into, and a main-thread handler whose
 * posted work is skipped once the fragment is detached or destroyed.
 */
package com.netease.nim.uikit.common.fragment;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/**
 * Base of the chat fragments: the view it goes into, and a handler that dies with it.
 */
public abstract class TFragment extends Fragment {

    /**
     * Static, so every fragment shares one handler and a dead fragment's posts stay queued.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private int containerId;
    private boolean destroyed;

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    protected final Handler getHandler() {
        return handler;
    }

    protected final void postRunnable(final Runnable runnable) {
        handler.post(() -> {
            // The state is checked when the post runs, so work queued before removal is dropped.
            if (!isAdded() || destroyed) {
                return;
            }
            runnable.run();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    protected boolean isDestroyed() {
        return destroyed;
    }
}
