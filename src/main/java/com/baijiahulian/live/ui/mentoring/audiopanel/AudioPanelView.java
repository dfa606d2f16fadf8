/*
 * Callbacks the presenter uses to tell the panel which rows were inserted, removed or changed, and
 * how many members there are.
 */
package com.baijiahulian.live.ui.mentoring.audiopanel;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public interface AudioPanelView extends BaseView<AudioPanelPresenter> {
    void onItemInserted(int index);

    void onItemRemoved(int index);

    void notifyDataSetChanged();

    void showSpeakingCount(int count);

    void onItemChanged(int index);
}
