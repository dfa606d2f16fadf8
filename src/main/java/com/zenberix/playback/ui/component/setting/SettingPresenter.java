/*
 * Presenter for the settings view that registers itself on the view at construction, keeps the
 * router as an IComponent and drops both references in destroy. Its subscribe, unsubscribe and
 * dismiss hooks do nothing.
 */
package com.zenberix.playback.ui.component.setting;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.ui.listener.IComponent;

public class SettingPresenter implements SettingContract.Presenter {
    private IComponent routerListener;
    public SettingContract.View view;

    public SettingPresenter(SettingContract.View view) {
        this.view = view;
        if (view != null) {
            this.view.setPresenter(this);
        }
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void setRouter(BaseRouter router) {
        // Throws ClassCastException unless the router is an IComponent.
        routerListener = (IComponent) router;
    }

    @Override
    public void destroy() {
        view = null;
        routerListener = null;
    }
}
