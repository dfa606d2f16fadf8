/*
 * Pairs the speed picker's view and presenter: the view only receives its presenter, and the
 * presenter takes the chosen rate and a dismiss notice.
 */
package com.zenberix.playback.ui.speed;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public class SpeedContract {
    public interface View extends BaseView<Presenter> {
    }

    public interface Presenter extends BasePresenter {
        /**
         * 改变倍速
         *
         * @param speed
         */
        void changeSpeed(float speed);

        /**
         * dismiss
         */
        void onDismiss();
    }
}
