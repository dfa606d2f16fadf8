package com.ixtavan.ei.library.widget.recyclerview;

import android.view.View;

/** A tap on a swipe-menu button: the bridge tells which button and closes the menu. */
public interface OnItemMenuClickListener {
    void onItemClick(SwipeMenuBridge menuBridge, int position, View view);
}
