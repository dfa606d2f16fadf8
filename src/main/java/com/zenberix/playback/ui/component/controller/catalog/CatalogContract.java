package com.zenberix.playback.ui.component.controller.catalog;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public class CatalogContract {

    /**
     * Catalog choices come in as the entity number of the picked course; onDismiss reports that
     * the panel closed.
     */
    interface Presenter extends BasePresenter {
        void doPlaySelect(String entityNumber);
        void onDismiss();
    }

    public interface View extends BaseView<Presenter> {
    }
}
