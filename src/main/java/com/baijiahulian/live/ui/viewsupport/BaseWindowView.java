/*
 * Shows an inflated layout as its own window through WindowManager. The constructor inflates the
 * layout from the subclass's getLayoutResId, gets the window service, builds layout params with
 * createLayoutParams, creates the removal task, then calls onViewCreated. Because these hooks run
 * inside the base constructor, subclass overrides run before the subclass's own field initializers
 * and must not depend on those fields. Removal clears every reference, so an instance is not
 * reused afterwards.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class BaseWindowView {
    protected WindowManager windowManager;
    protected ViewGroup rootView;
    protected WindowManager.LayoutParams layoutParams;
    protected Context context;
    private boolean attached;
    private final Handler handler = new Handler();
    private Runnable removeTask;

    public BaseWindowView(final Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A null parent means the root element's layout_* attributes are not applied; placement in
        // the window comes from layoutParams.
        rootView = (ViewGroup) inflater.inflate(getLayoutResId(), null);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams();
        removeTask = new Runnable() {
            @Override
            public void run() {
                removeWindow(true);
            }
        };
        onViewCreated(rootView);
    }

    protected abstract int getLayoutResId();

    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Keeps key input with the window behind, and lets touches outside this view pass through
        // to it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        return params;
    }

    protected void onViewCreated(View view) {

    }

    private void removeWindow(boolean immediate) {
        if (isNull(windowManager) || isNull(rootView) || !attached) {
            return;
        }

        // Dropping a pending removeTask first stops it from running a second removal after this
        // one.
        handler.removeCallbacks(removeTask);
        if (immediate) {
            windowManager.removeViewImmediate(rootView);
        } else {
            windowManager.removeView(rootView);
        }

        attached = false;
        clearReferences();
    }

    /**
     * After this, removeWindow returns early on its null checks, so later calls do nothing.
     */
    protected void clearReferences() {
        context = null;
        windowManager = null;
        layoutParams = null;
        removeTask = null;
        rootView = null;
    }

    protected boolean isNull(Object o) {
        return o == null;
    }
}
