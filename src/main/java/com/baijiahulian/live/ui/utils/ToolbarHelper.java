/*
 * Adds one tool item per reply text to the bottom row. The listener sits in a one-slot array that
 * every item reads when tapped, so setting or replacing it later also reaches items already added.
 */
package com.baijiahulian.live.ui.utils;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The bottom menu's tool row: one tappable item per shortcut reply.
 */
public class ToolbarHelper {
    private final Activity activity;
    private final LinearLayout container;
    private final ToolItemUtils.OnToolItemListener[] listener = new ToolItemUtils.OnToolItemListener[1];

    public ToolbarHelper(Activity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public void setOnToolItemListener(ToolItemUtils.OnToolItemListener listener) {
        this.listener[0] = listener;
    }

    public void addItem(String content) {
        container.addView(ToolItemUtils.createItem(activity, content, listener));
    }
}
