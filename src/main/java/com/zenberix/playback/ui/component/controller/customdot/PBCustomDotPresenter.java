/*
 * Turns dialog actions into component events sent through the router given to setRouter, which is
 * cast to IComponent and fails if it is another type. saveCustomDot packs the text into a pooled
 * Bundle and sends a mark-dot request, while onDismiss sends a show-controller request. After
 * destroy, both calls do nothing.
 */
package com.zenberix.playback.ui.component.controller.customdot;

import android.os.Bundle;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

public class PBCustomDotPresenter implements PBCustomDotContract.Presenter {
    private PBCustomDotContract.View view;
    private IComponent routerListener;

    @Override
    public void setRouter(BaseRouter router) {
        this.routerListener = (IComponent) router;
    }

    public PBCustomDotPresenter(PBCustomDotContract.View customDotView) {
        view = customDotView;
    }

    @Override
    public void destroy() {
        routerListener = null;
        view = null;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void saveCustomDot(String content) {
        if(routerListener != null){
            Bundle bundle = BundlePool.obtain();
            // string_data carries the typed text, and int_data is always 0 here.
            bundle.putString("string_data", content);
            bundle.putInt("int_data", 0);
            // custom dot save event
            routerListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_MARK_DOT, bundle);
        }
    }

    @Override
    public void onDismiss() {
        if(null != routerListener) {
            // custom dot dismiss event
            routerListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER, BundlePool.obtain());
        }
    }
}
