/*
 * A FrameLayout the user drags vertically within its parent. Touch-down records the raw y and the
 * parent's height. Interception begins once a move passes 5 px, so children still get taps while
 * drags come here. onTouchEvent then shifts the view through moveBy, clamped to the parent. Raw
 * screen y is used so the view's own movement does not distort the deltas.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MicrollView extends FrameLayout {

    private float lastY, parentHeight;
    private boolean moved;
    private RelativeLayout.LayoutParams layoutParams;

    public MicrollView(Context context) {
        this(context, null);
    }

    public MicrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void moveBy(float y) {
        y = getY() + y;
        // Clamped between 0 and parentHeight minus height: with a parent of 800, a height of 100,
        // a current y of 650 and dy +80, the result is 730, clamped to 700.
        y = (y < 0) ? 0 : Math.min(y, parentHeight - getHeight());
        setY(y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float curY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = curY;
                if (getParent() != null) {
                    // Read on each touch-down so a resized parent is picked up.
                    parentHeight = ((ViewGroup) getParent()).getHeight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = curY - lastY;
                // Returning true steals the gesture from the child once the drag passes 5 px.
                return Math.abs(dy) > 5;
        }

        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The cast requires the parent to give RelativeLayout params, and any other type throws
        // ClassCastException.
        layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        float curY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = curY;
                if (getParent() != null) {
                    parentHeight = ((ViewGroup) getParent()).getHeight();
                }
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = curY - lastY;
                // Compares each event with the point of the last move, so small steps add up
                // until the 5 px threshold is passed.
                if (Math.abs(dy) > 5) {
                    lastY = curY;
                    moveBy(dy);
                    moved = true;
                } else {
                    moved = false;
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
