/*
 * Pairs the keyboard input dialog with its presenter: the view receives a presenter, and the
 * presenter takes saved text with its input type through saveInput, plus dismissControl.
 */
package com.zenberix.playback.ui.feedback.keyboardinput;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.pbvm.LPConstants;

public class PBKeyboardInputContract {
    public interface View extends BaseView<Presenter> {

    }

    public interface Presenter extends BasePresenter {
        void dismissControl();
        void saveInput(String inputText, LPConstants.InputType inputType);
    }
}
