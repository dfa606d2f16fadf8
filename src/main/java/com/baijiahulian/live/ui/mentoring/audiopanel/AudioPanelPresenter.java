package com.baijiahulian.live.ui.mentoring.audiopanel;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;

import g.c.d_2;

public interface AudioPanelPresenter extends BasePresenter {
    int getCount();

    AudioPanelItem getItem(int index);

    /**
     * Per-user volume stream; the adapter opens one for each audible row.
     */
    d_2<Integer> observeVolume(String userId);
}
