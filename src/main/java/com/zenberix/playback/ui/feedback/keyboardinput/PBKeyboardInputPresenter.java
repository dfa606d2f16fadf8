/*
 * Forwards text saved in the keyboard input dialog to the router as a component event, with the
 * input type under "int_arg1" and the text under "int_arg2" in a pooled bundle. setRouter casts to
 * IComponent, so a router that does not implement it throws ClassCastException. subscribe,
 * unSubscribe and dismissControl do nothing, and destroy drops both references.
 */
package com.zenberix.playback.ui.feedback.keyboardinput;

import android.os.Bundle;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

public class PBKeyboardInputPresenter implements PBKeyboardInputContract.Presenter {
    private PBKeyboardInputContract.View view;
    private IComponent routerListener;
    public PBKeyboardInputPresenter(PBKeyboardInputContract.View view) {
        this.view = view;
    }

    @Override
    public void setRouter(BaseRouter router) {
        routerListener = (IComponent) router;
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

    @Override
    public void dismissControl() {

    }

    @Override
    public void saveInput(String inputText,LPConstants.InputType type) {
        if (routerListener != null) {
            Bundle bundle = BundlePool.obtain();
            bundle.putSerializable("int_arg1", type);
            bundle.putString("int_arg2", inputText);
            routerListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_SAVE_INPUT,bundle);
        }
    }
}
