package com.baijiahulian.live.ui.topbar;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;

public interface TopBarPresenter extends BasePresenter {

    void onBackClick();

    void navigateToShare();

    void onMenuClick();

    void onDismissClick();

    void onMoreClick();

    /**
     * The key under which the last dismissed announcement is kept.
     */
    String getAnnouncementKey();

    void onFragmentShown();
}
