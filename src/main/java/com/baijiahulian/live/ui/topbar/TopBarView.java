package com.baijiahulian.live.ui.topbar;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LPConstants;

/**
 * The room's top bar: title, back, share, menu and the announcement strip.
 */
public interface TopBarView extends BaseView<TopBarPresenter> {

    void onShowChanged(boolean show);

    void onResolutionChanged(LPConstants.LPResolutionType definition);
}
