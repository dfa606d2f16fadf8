/*
 * Callbacks the presenter uses to show the current link types and resolution, and to report a
 * failed link-type switch.
 */
package com.baijiahulian.live.ui.pruesetting;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LPConstants;

public interface PrueSettingView extends BaseView<PrueSettingPresenter> {

    void showResolution(LPConstants.LPResolutionType resolutionType);

    void showPlayerTcp();

    void showRecorderTcp();

    void showLinkFailure();

    void showRecorderUdp();

    void showPlayerUdp();

}
