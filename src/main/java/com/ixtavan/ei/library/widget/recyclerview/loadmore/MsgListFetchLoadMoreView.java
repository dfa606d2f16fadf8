package com.ixtavan.ei.library.widget.recyclerview.loadmore;

import com.ixtavan.ei.library.R;

/** The fetch-more row at the top of a message list: only the loading line shows. */
public class MsgListFetchLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.library_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return 0;
    }

    @Override
    protected int getLoadEndViewId() {
        return 0;
    }
}
