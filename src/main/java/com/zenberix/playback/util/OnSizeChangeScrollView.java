/*
 * A ScrollView that reports every size change, with the new and old width and height, to one
 * optional OnResizeListener.
 */
package com.zenberix.playback.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 用于监听scrollView高度的变化
 */
public class OnSizeChangeScrollView extends ScrollView {

    /**
     * One listener at most: a new setResizeListener call replaces the old one, and passing null
     * stops the callbacks.
     */
    private OnResizeListener onResizeListener;

    public void setResizeListener(OnResizeListener onResizeListener) {
        this.onResizeListener = onResizeListener;
    }

    public OnSizeChangeScrollView(Context context) {
        this(context, null);
    }

    public OnSizeChangeScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnSizeChangeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 在尺寸发生变化时调用此方法，将尺寸传递给回调监听
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener is called after the parent's size handling, so the scroll view already has
        // its new size when the callback runs.
        if (this.onResizeListener != null) {
            this.onResizeListener.OnResize(w, h, oldw, oldh);
        }
    }

    /**
     * 尺寸变化监听
     */
    public interface OnResizeListener
    {
        /**
         * 向外暴露的回调方法
         *
         * @param w    新的宽度
         * @param h    新的高度
         * @param oldw 原来的宽度
         * @param oldh 原来的高度
         */
        void OnResize(int w, int h, int oldw, int oldh);
    }
}
