/*
 * A TextView that scrolls its own text and shares touch handling with its parent. While the
 * content can scroll and no edge has been hit, touches ask the parent not to intercept. On
 * reaching the top or bottom the parent may intercept again, and the rest of that gesture is
 * cancelled for this view. A new ACTION_DOWN clears the edge flag.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ScrollEditText extends TextView {
    private boolean scrollable;
    private boolean atEdge = false;
    private int maxScroll;

    public ScrollEditText(Context context) {
        super(context);
        initView();
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScrollEditText(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
    }

    private boolean canScroll() {
        int scrollY = getScrollY();//获得垂直上下滚动的偏移
        int viewH = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();//获得控件本事的高度（不包含padding部分）。
        // Runs after super.onMeasure, by which point TextView has built its Layout.
        int contentH = getLayout().getHeight();//获得内容部分高度
        // With content 500 px tall and a 200 px view, maxScroll is 300.
        maxScroll = contentH - viewH;
        if (maxScroll == 0)
            return false;
        // With maxScroll 300 this is true for every scrollY from 0 up.
        return scrollY > 0 || scrollY < maxScroll - 1;
    }

    /**
     * 获取触摸消息，主要用于检测是否已经滑动到边缘。
     * 如果到了边缘的话，放弃处理Scroll事件。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            atEdge = false;
        }
        if (atEdge) {
            // Rewriting the action makes the superclass end the gesture instead of scrolling
            // further.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        scrollable = canScroll();
    }

    /**
     * 监听滑动边界，到达边界时交还父控件拦截事件。
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling back to either end also counts as an edge.
        if (t == maxScroll || t == 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
            atEdge = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (scrollable) {
            if (!atEdge) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else {
            // Text that does not overflow leaves all scrolling to the parent.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return result;
    }

}
