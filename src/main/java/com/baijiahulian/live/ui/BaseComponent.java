package com.baijiahulian.live.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baijiahulian.live.ui.component.LiveComponent;
import com.baijiahulian.live.ui.interactive.InteractiveRouter;

/**
 * Base of the interactive room's components. A component shows its content view, gets the room's
 * router when the container binds it (then starts observing the room) and starts on prepare.
 */
public abstract class BaseComponent implements LiveComponent {

    private final Context context;
    private InteractiveRouter router;

    public BaseComponent(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    protected InteractiveRouter getRouter() {
        return router;
    }

    protected InteractiveRouter getRoomRouter() {
        return router;
    }

    /**
     * The view this component shows; getView returns it unless a component overrides getView.
     */
    protected View getContentView() {
        return null;
    }

    @Override
    public View getView() {
        return getContentView();
    }

    /**
     * Searches only inside this component's own view.
     */
    protected View findViewById(int id) {
        return getView().findViewById(id);
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    @Override
    public void bindInteractive(InteractiveRouter router) {
        setRouter(router);
    }

    public void setRouter(InteractiveRouter router) {
        attachRouter(router);
    }

    public void attachRouter(InteractiveRouter router) {
        this.router = router;
        initObservers();
    }

    /**
     * Subscribes to the room; the router is set.
     */
    protected void initObservers() {
    }

    @Override
    public void prepare() {
        onStart();
    }

    protected void onStart() {
    }

    @Override
    public void destroy() {
    }
}
