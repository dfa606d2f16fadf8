package com.ixtavan.ei.library.widget.recyclerview.util;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtil {
    /** Stops the "changed" flash of rows that are rebound in place. */
    public static void changeItemAnimation(RecyclerView recyclerView, boolean isOpen) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) animator).setSupportsChangeAnimations(isOpen);
        }
    }

    /** The list shows its last row in full (scrolled to the bottom). */
    public static boolean isVisBottom(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof androidx.recyclerview.widget.LinearLayoutManager)) {
            return false;
        }
        int last = ((androidx.recyclerview.widget.LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        return layoutManager.getItemCount() == 0 || last >= layoutManager.getItemCount() - 1;
    }
}
