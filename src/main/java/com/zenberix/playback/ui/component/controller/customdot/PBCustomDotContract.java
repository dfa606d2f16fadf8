/*
 * Pairs the custom-dot dialog's view with its presenter: the view hands typed text to
 * saveCustomDot, and the presenter reports back through the success or failure callbacks.
 */
package com.zenberix.playback.ui.component.controller.customdot;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public class PBCustomDotContract {
    public interface Presenter extends BasePresenter {
        /**
         *  保存内容
         * @param content
         */
        void saveCustomDot(String content);

        void onDismiss();
    }

    public interface View extends BaseView<Presenter> {
        void saveCustomDotSuss();

        void saveCustomDotFail(int code, String msg);


    }
}
