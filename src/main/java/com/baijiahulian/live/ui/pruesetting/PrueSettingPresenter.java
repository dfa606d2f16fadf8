/*
 * Actions the settings dialog can request: switch the recorder or player between TCP and UDP, and
 * change the capture resolution.
 */
package com.baijiahulian.live.ui.pruesetting;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.zenberix.livecore.context.LPConstants;

public interface PrueSettingPresenter extends BasePresenter {

    void setRecorderUdp();

    void setPlayerTcp();

    void setPlayerUdp();

    void setRecorderTcp();

    void setResolution(LPConstants.LPResolutionType resolutionType);
}
