/*
 * Shows the audio panel as a list backed by the presenter, plus a member-count label. The
 * presenter has to be set through setPresenter before init runs, because initView passes it to the
 * adapter. After that, the view callbacks forward straight to the adapter's insert, remove, change
 * and full-refresh notifications.
 */
package com.baijiahulian.live.ui.mentoring.audiopanel;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.base.BaseFragment;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.utils.LinearLayoutWrapManager;

public class AudioPanelFragment extends BaseFragment implements AudioPanelView {

    private RecyclerView recyclerView;
    private LinearLayout emptyContainer;

    private AudioPanelPresenter presenter;

    AudioPanelAdapter adapter;

    private void initView() {
        recyclerView = rootView.findViewById(IdRes.audio_panel_recycler);
        // The adapter reads the count and the rows from the presenter on each layout, so the
        // fragment keeps no copy of the list.
        adapter = new AudioPanelAdapter(getContext(), presenter);
        emptyContainer = rootView.findViewById(IdRes.audio_panel_container);
        recyclerView.setLayoutManager(new LinearLayoutWrapManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemInserted(int index) {
        adapter.notifyItemInserted(index);
    }

    @Override
    public void onItemRemoved(int index) {
        adapter.notifyItemRemoved(index);
    }

    @Override
    public void setPresenter(AudioPanelPresenter presenter) {
        this.presenter = presenter;
        setBasePresenter(presenter);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_audio_panel;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initView();
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSpeakingCount(int count) {
        // The count is the size of the presenter's whole member list, placed into a fixed label
        // text.
        query.id(IdRes.audio_panel_count).text("- 当前还有" + count + "人一起互动 -");
    }

    @Override
    public void onItemChanged(int index) {
        adapter.notifyItemChanged(index);
    }
}
