/*
 * Defines the catalog's presenter and view pair. The presenter takes the chosen video's parameters
 * and dismiss events. The view only holds its presenter.
 */
package com.zenberix.playback.ui.component.controller.catalog;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;

public class CatalogContract {

    public interface Presenter extends BasePresenter {
        void doPlaySelect(VideoInfoParams params);
        void onDismiss();
    }

    public interface View extends BaseView<Presenter> {
    }
}
