/*
 * Declares the roles of the feedback screen. The presenter submits feedback, reports clicks and
 * asks for keyboard input. The view reports the outcome of a submit, shows or hides a loading
 * state, and supplies the player status that the presenter reads video details from.
 */
package com.zenberix.playback.ui.feedback;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;

public class FeedbackContract {

    public interface Presenter extends BasePresenter {
        void submitFeedback(String telephone, String content, String appVersion);

        void commonClick(String info);

        void showKeyboardInput(LPConstants.InputType type, String content);

        String getPhoneNumber();
    }

    public interface View extends BaseView<Presenter> {

        void onSubmitSuccess();

        void onSubmitFailed(long error_code,String msg);

        PlayerStatusGetter getStatusGetter();

        void onShowLoading();

        void onDismissLoading();

    }
}
