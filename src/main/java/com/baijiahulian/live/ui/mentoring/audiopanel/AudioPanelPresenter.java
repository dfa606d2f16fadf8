/*
 * Gives the panel its rows by index and count, and a stream of volume levels for each user.
 */
package com.baijiahulian.live.ui.mentoring.audiopanel;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;

import io.reactivex.Flowable;

public interface AudioPanelPresenter extends BasePresenter {
    int getCount();

    AudioPanelItem getItem(int index);

    Flowable<Integer> observeVolume(String userId);
}
