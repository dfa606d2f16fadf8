/*
 * Presenter for the keyboard dialog that relays the entered text to the hosting live activity.
 * setRouter must run before sendInput has any effect, and after destroy both references are
 * cleared.
 */
package com.baijiahulian.live.ui.keyboardinput;

import com.baijiahulian.live.ui.activity.LiveActivity;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;

public class KeyboardInputPresenterImpl implements KeyboardInputPresenter {

    private KeyboardInputView view;
    private LiveActivity router;

    public KeyboardInputPresenterImpl(KeyboardInputView view) {
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    /**
     * Does nothing until a router is set or after destroy; otherwise it forwards to
     * onFeedbackInput.
     */
    @Override
    public void sendInput(String message, LPConstants.InputType type) {
        if (router != null) {
            router.onFeedbackInput(message, type);
        }
    }

    @Override
    public void destroy() {
        this.router = null;
        this.view = null;
    }

    @Override
    public void setRouter(BaseRouter router) {
        // Any router passed in must also implement LiveActivity, because it is cast here.
        this.router = (LiveActivity) router;
    }
}
