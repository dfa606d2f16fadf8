/*
 * Adds shortcut reply items to a LinearLayout. Each item is built by ToolItemUtils.createItem, and
 * when tapped it passes its text to whatever listener is set here.
 */
package com.baijiahulian.live.ui.utils;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The chat panel's shortcut replies: one tappable item each, sent when tapped.
 */
public class ShortcutReplyRecycler {
    private final Activity activity;
    private final LinearLayout container;
    /**
     * A one-slot array shared with every item, so a listener set after items were added still
     * reaches them; while the slot is null, taps do nothing.
     */
    private final ToolItemUtils.OnToolItemListener[] listener = new ToolItemUtils.OnToolItemListener[1];

    public ShortcutReplyRecycler(Activity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public void setOnItemListener(ToolItemUtils.OnToolItemListener listener) {
        this.listener[0] = listener;
    }

    public void addItem(String content) {
        container.addView(ToolItemUtils.createItem(activity, content, listener));
    }
}
