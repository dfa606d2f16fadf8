package com.ixtavan.ei.library.widget.recyclerview;

import java.util.ArrayList;
import java.util.List;

/** The buttons of one side of a row's swipe menu. */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();
    private float openPercent = 0.5f;
    private int scrollerDuration = 200;
    private int canScrollerActionDownWidth;
    private OnItemMoveFinishListener onItemMoveFinishListener;

    /** Told when a row was swiped all the way open (the row's view and adapter position). */
    public interface OnItemMoveFinishListener {
        void onItemMoveFinish(android.view.View view, int position);
    }

    /** Part of the menu's width a swipe must pass for the menu to snap open. */
    public void setOpenPercent(float openPercent) {
        this.openPercent = openPercent;
    }

    public float getOpenPercent() {
        return openPercent;
    }

    /** Duration (ms) of the snap open or shut. */
    public void setScrollerDuration(int scrollerDuration) {
        this.scrollerDuration = scrollerDuration;
    }

    public int getScrollerDuration() {
        return scrollerDuration;
    }

    /** Width (px) from the row's edge in which a touch may start the swipe. */
    public void setCanScrollerActionDownWidth(int width) {
        this.canScrollerActionDownWidth = width;
    }

    public int getCanScrollerActionDownWidth() {
        return canScrollerActionDownWidth;
    }

    public void setOnItemMoveFinishListener(OnItemMoveFinishListener listener) {
        this.onItemMoveFinishListener = listener;
    }

    public OnItemMoveFinishListener getOnItemMoveFinishListener() {
        return onItemMoveFinishListener;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    public boolean hasMenuItems() {
        return !items.isEmpty();
    }
}
