/*
 * Callbacks the presenter uses to show each stream's current link type or a failed switch.
 */
package com.baijiahulian.live.ui.extramenu;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public interface ExtraMenuView extends BaseView<ExtraMenuPresenter> {
    void showPlayerTcp();

    void showRecorderTcp();

    void showLinkError();

    void showRecorderUdp();

    void showPlayerUdp();
}
