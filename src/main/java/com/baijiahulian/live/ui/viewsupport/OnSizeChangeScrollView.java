/*
 * A ScrollView that passes every size change, with the new and old width and height, to an
 * optional OnResizeListener after the superclass has handled it.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class OnSizeChangeScrollView extends ScrollView {

    private OnResizeListener resizeListener;

    public OnSizeChangeScrollView(Context context) {
        this(context, null);
    }

    public OnSizeChangeScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnSizeChangeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, size changes are handled only by ScrollView.
        if (resizeListener != null)
            resizeListener.OnResize(w, h, oldw, oldh);
    }

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    public void setResizeListener(OnResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }
}
