/*
 * Stacks a menu strip and a content frame in one FrameLayout, with the menu laid out just past the
 * right edge. Once a horizontal drag is intercepted, both views move by the same translation,
 * clamped between minus the menu width and zero, so the menu slides in as the content slides out.
 * On release the row snaps open or shut with a 200 ms animation. setMenu rebuilds the buttons from
 * a SwipeMenu and resets both translations.
 */
package com.ixtavan.ei.library.widget.recyclerview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row with its content and, off its right edge, the buttons of its right menu: dragging the row
 * left reveals them; a release snaps open or shut.
 */
class SwipeMenuLayout extends FrameLayout {

    final FrameLayout content;
    final LinearLayout menu;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;
    /**
     * The distance in pixels a finger must move before a drag can start.
     */
    private final int touchSlop;

    SwipeMenuLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        content = new FrameLayout(context);
        menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        // The menu is added first so that the content, added after it, draws on top.
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds buttons only from swipeMenu's items. The holder is asked for its adapter position
     * when a button is tapped, not when the menu is built.
     */
    void setMenu(SwipeMenu swipeMenu, final RecyclerView.ViewHolder holder, final OnItemMenuClickListener listener) {
        menu.removeAllViews();
        int index = 0;
        for (SwipeMenuItem item : swipeMenu.getMenuItems()) {
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(android.view.Gravity.CENTER);
            if (item.background != null) {
                button.setBackground(item.background);
            } else {
                button.setBackgroundColor(item.backgroundColor);
            }
            if (item.image != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.image);
                int size = item.iconSize > 0 ? item.iconSize : LinearLayout.LayoutParams.WRAP_CONTENT;
                button.addView(icon, new LinearLayout.LayoutParams(size, size));
            }
            if (item.text != null) {
                TextView text = new TextView(getContext());
                text.setText(item.text);
                text.setTextColor(item.textColor);
                text.setTextSize(item.textSize);
                if (item.textTypeface != null) text.setTypeface(item.textTypeface);
                button.addView(text);
            }
            // Each button captures its own index within the menu, starting at 0.
            final int buttonIndex = index++;
            button.setOnClickListener(v -> {
                // A new bridge for each tap lets the listener close this row's menu.
                if (listener != null) listener.onItemClick(new SwipeMenuBridge(this, buttonIndex), holder.getAdapterPosition(), v);
            });
            // A height of -2 fills the row, while the width is used as given.
            menu.addView(button, new LinearLayout.LayoutParams(item.width, item.height == -2 ? LinearLayout.LayoutParams.MATCH_PARENT : item.height));
        }
        // A recycled row may be bound while it is open, so zeroing both translations shows it
        // shut.
        content.setTranslationX(0);
        menu.setTranslationX(0);
    }

    private int menuWidth() {
        // Uses the laid-out width, so before the first layout this is 0 and a drag cannot move the
        // row.
        return menu.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = menu.getMeasuredWidth();
        // Places the menu from the row's right edge outward, replacing FrameLayout's placement.
        // For example, a row 1080 wide with a 300 px menu puts the menu at 1080–1380, off screen
        // until it is translated.
        menu.layout(right - left, 0, right - left + w, bottom - top);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no buttons, touches pass straight to the children.
        if (menu.getChildCount() == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Remembering the starting translation lets a drag that begins on an open row
                // continue from where the row is.
                downTranslation = content.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag starts only when horizontal motion passes the slop and outweighs vertical
                // motion, so vertical gestures still scroll the list.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Keeps the parent list from taking the gesture back for a vertical scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a drag, touches get the default FrameLayout handling.
        if (!dragging) return super.onTouchEvent(ev);
        float start = downTranslation;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // For example, with a 300 px menu and a start of 0, a finger moved by -120 gives
                // -120, -500 clamps to -300, and +50 clamps to 0.
                float x = Math.max(-menuWidth(), Math.min(0, start + ev.getX() - downX));
                content.setTranslationX(x);
                menu.setTranslationX(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The row opens past half the menu width. With 300 px, a translation of -160 opens
                // it and -140 shuts it.
                if (content.getTranslationX() < -menuWidth() / 2f) smoothOpen();
                else smoothClose();
                return true;
            default:
                return true;
        }
    }

    boolean isOpen() {
        // Any non-zero offset counts as open, including a partly dragged or still-animating row.
        return content.getTranslationX() != 0;
    }

    void smoothOpen() {
        content.animate().translationX(-menuWidth()).setDuration(200).start();
        menu.animate().translationX(-menuWidth()).setDuration(200).start();
    }

    void smoothClose() {
        content.animate().translationX(0).setDuration(200).start();
        menu.animate().translationX(0).setDuration(200).start();
    }
}
