/*
 * Actions the extra-menu dialog asks of its presenter: switch the recorder's or the player's link
 * type, and report a click.
 */
package com.baijiahulian.live.ui.extramenu;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;

public interface ExtraMenuPresenter extends BasePresenter {
    void switchRecorderToTcp();

    void switchRecorderToUdp();

    void switchPlayerToTcp();

    void switchPlayerToUdp();

    void commonClick(String info_type);
}
