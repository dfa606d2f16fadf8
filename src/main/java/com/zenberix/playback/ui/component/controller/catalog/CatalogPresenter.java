/*
 * Connects a catalog view to the component router. The constructor registers this presenter with
 * the view, and setRouter stores the router. doPlaySelect and onDismiss forward the user's choice
 * or the dialog's closing to that router.
 */
package com.zenberix.playback.ui.component.controller.catalog;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

public class CatalogPresenter implements CatalogContract.Presenter {

    private CatalogContract.View view;
    private IComponent router;

    public CatalogPresenter(CatalogContract.View view) {
        this.view = view;
        // Registering here means the view has its presenter as soon as this object exists.
        view.setPresenter(this);
    }

    @Override
    public void setRouter(BaseRouter router) {
        this.router = (IComponent) router;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {
        // Drops both references, so a later onDismiss does nothing.
        router = null;
        view = null;
    }

    @Override
    public void doPlaySelect(VideoInfoParams params) {
        // The router given to setRouter must be a ControllerComponent, or this cast throws
        // ClassCastException.
        ControllerComponent controllerComponent = (ControllerComponent) router;
        controllerComponent.doPlaySelect(params);
    }

    @Override
    public void onDismiss() {
        if (router!=null){
            // Asks the router to show the controller again, passing a bundle taken from
            // BundlePool.
            router.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER, BundlePool.obtain());
        }
    }
}
