/*
 * Pairs the settings view with its presenter, whose only addition to BasePresenter is a dismissal
 * callback.
 */
package com.zenberix.playback.ui.component.setting;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public class SettingContract {

    public interface View extends BaseView<Presenter> {

    }

    public interface Presenter extends BasePresenter {
        void onDismiss();
    }
}
