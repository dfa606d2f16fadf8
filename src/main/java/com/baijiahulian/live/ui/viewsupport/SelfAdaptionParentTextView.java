/*
 * An AppCompatTextView whose constructors and onMeasure only pass their arguments to the
 * superclass, so it measures and behaves as AppCompatTextView.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SelfAdaptionParentTextView extends AppCompatTextView {

    public SelfAdaptionParentTextView(Context context) {
        super(context);
    }

    public SelfAdaptionParentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfAdaptionParentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
