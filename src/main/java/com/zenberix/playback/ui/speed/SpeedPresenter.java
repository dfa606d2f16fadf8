/*
 * Turns the speed dialog's actions into component events on the router. A chosen rate is sent as a
 * rate request carrying the speed, and dismissal asks for the controller to be shown. Both are
 * dropped while no router is set or after destroy.
 */
package com.zenberix.playback.ui.speed;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

public class SpeedPresenter implements SpeedContract.Presenter{

    private IComponent routerListener;
    private SpeedContract.View view;

    public SpeedPresenter(SpeedContract.View view) {
        this.view = view;
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The router must implement IComponent, or this cast throws ClassCastException.
        routerListener = (IComponent) router;
    }

    @Override
    public void changeSpeed(float speed) {
        if(routerListener!=null){
            // 切换倍速事件
            routerListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_RATE,
                    BundlePool.obtain(speed));
        }
    }

    @Override
    public void onDismiss() {
        if(routerListener!=null){
            // 取消切换倍速事件
            routerListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER,
                    BundlePool.obtain());
        }
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {
        routerListener = null;
        view = null;
    }
}
