/*
 * Holds a load-more status, and in convert shows the line that matches it and hides the rest; in
 * STATUS_DEFAULT all three lines are hidden. Subclasses supply the layout and the ids of the
 * loading, failure and end lines.
 */
package com.ixtavan.ei.library.widget.recyclerview.loadmore;

import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder;

/** The row shown at the end (or top) of a list while more data loads, fails or runs out. */
public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int loadMoreStatus = STATUS_DEFAULT;
    private boolean loadMoreEndGone = false;

    public void setLoadMoreStatus(int status) {
        this.loadMoreStatus = status;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    public void convert(BaseViewHolder holder) {
        visible(holder, getLoadingViewId(), loadMoreStatus == STATUS_LOADING);
        visible(holder, getLoadFailViewId(), loadMoreStatus == STATUS_FAIL);
        // With loadMoreEndGone set, the end line stays hidden even in STATUS_END.
        visible(holder, getLoadEndViewId(), loadMoreStatus == STATUS_END && !loadMoreEndGone);
    }

    private void visible(BaseViewHolder holder, int id, boolean visible) {
        // An id of 0, or one not found in the row, is skipped, so a subclass can leave a line out
        // by returning 0.
        if (id != 0 && holder.getView(id) != null) {
            holder.setVisible(id, visible);
        }
    }

    public final void setLoadMoreEndGone(boolean gone) {
        this.loadMoreEndGone = gone;
    }

    public final boolean isLoadEndGone() {
        return loadMoreEndGone;
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
