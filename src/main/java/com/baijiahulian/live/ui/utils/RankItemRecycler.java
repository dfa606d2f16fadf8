/*
 * Children of the container match the stats by position. updateItem rewrites the text at a
 * position, addItem appends, and removeAll empties the row before a rebuild. Every child is
 * assumed to be a TextView made by addItem.
 */
package com.baijiahulian.live.ui.utils;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.live.ui.quickstats.QuickStatsItem;

/**
 * The chat's quick-stats row: one "tag count" text per item, in the order of the stats.
 */
public class RankItemRecycler {
    private final Activity activity;
    private final LinearLayout container;

    public RankItemRecycler(Activity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public void addItem(QuickStatsItem item) {
        TextView view = new TextView(activity);
        view.setText(item.tag + " " + item.count);
        container.addView(view);
    }

    public void updateItem(int position, QuickStatsItem item) {
        // A position past the end appends just one view, so position 5 on a row of 2 children
        // lands at index 2.
        if (position < container.getChildCount()) {
            ((TextView) container.getChildAt(position)).setText(item.tag + " " + item.count);
        } else {
            addItem(item);
        }
    }

    public void removeAll() {
        container.removeAllViews();
    }
}
