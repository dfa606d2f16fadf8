/*
 * Tracks where its first child sits so touches outside it can be caught. After each layout the
 * first child's bounds are stored in parent coordinates. A touch-down that lands outside those
 * bounds is consumed and reported to the optional listener. Any other event, and a down inside the
 * child, returns false.
 */
package com.zenberix.playback.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zenberix.playback.ui.listener.ChildOutSideClickListener;

/**
 * desc   : 拦截第一个子View区域以外按下事件的线性布局
 */
public class OutClickEventView extends LinearLayout {

    private int viewLeft;
    private int viewTop;
    private int viewRight;
    private int viewBottom;
    private ChildOutSideClickListener listener;
    public OutClickEventView(Context context) {
        this(context,null);
    }

    public OutClickEventView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutClickEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout must run before the child bounds are read, because child positions are only valid
        // after it. This requires at least one child.
        super.onLayout(changed, l, t, r, b);
        viewLeft = getChildAt(0).getLeft();
        viewTop = getChildAt(0).getTop();
        viewRight = getChildAt(0).getRight();
        viewBottom = getChildAt(0).getBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The comparisons are strict, so a touch exactly on an edge counts as outside. For
                // example, with viewLeft 0, x equal to 0 triggers the listener.
                if (!(event.getX()>viewLeft && event.getX() < viewRight && event.getY() > viewTop && event.getY() < viewBottom)) {
                    if (listener != null) {
                        listener.outSideClick();
                    }
                    // The down is consumed even with no listener set, so the rest of that gesture
                    // comes back to this view.
                    return true;
                }
            // A down inside the child falls through to here and is not consumed, so later events
            // of that gesture are not delivered to this method.
            default:
                return false;
        }
    }

    public void setOutSideClickListener(ChildOutSideClickListener listener){
        this.listener = listener;
    }
}
