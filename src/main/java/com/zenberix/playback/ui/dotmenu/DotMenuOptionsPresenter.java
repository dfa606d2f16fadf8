/*
 * Turns a dot-menu choice into a router event. Index 0 asks for a custom dot, indices 1 and 2 send
 * a mark-dot event with the text and the index, and dismissal asks for the controller to be shown
 * again. Every event needs the router from setRouter, and destroy drops it, so any call after that
 * does nothing.
 */
package com.zenberix.playback.ui.dotmenu;

import android.os.Bundle;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

public class DotMenuOptionsPresenter implements DotMenuContract.Presenter {

    private DotMenuContract.View view;
    private IComponent routerListener;

    public DotMenuOptionsPresenter(DotMenuContract.View view) {
        this.view = view;
    }

    @Override
    public void markPoint(int index, String dotContent) {
        // Any other index matches no case and sends nothing.
        switch (index) {
            // 自定义标记
            case 0:
                if (routerListener != null) {
                    routerListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_CUSTOM_DOT, null);
                }
                break;
            // 很重要 / 没听懂
            case 1:
            case 2:
                setLiveDotInfo(dotContent, index);
                break;
        }
    }

    @Override
    public void onDismiss() {
        if (routerListener != null) {
            routerListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER, BundlePool.obtain());
        }
    }

    /**
     * The index is also the style value, so option 2 sends int_data 2 together with its text.
     */
    private void setLiveDotInfo(String dotContent, int style) {
        if (routerListener != null) {
            Bundle data = BundlePool.obtain();
            data.putString("string_data", dotContent);
            data.putInt("int_data", style);
            routerListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_MARK_DOT, data);
        }
    }

    @Override
    public void setRouter(BaseRouter r) {
        // The router must implement IComponent; any other BaseRouter makes this cast throw
        // ClassCastException.
        this.routerListener = (IComponent) r;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {
        this.view = null;
        this.routerListener = null;
    }
}
