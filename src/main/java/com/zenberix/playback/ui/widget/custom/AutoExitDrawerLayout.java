/*
 * Extends DrawerLayout only to change how it is measured. Whatever mode the parent passes, the
 * layout is measured as EXACTLY the offered width and height, so wrap_content or AT_MOST specs are
 * accepted without DrawerLayout's own exact-size requirement failing.
 */
package com.zenberix.playback.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

public class AutoExitDrawerLayout extends DrawerLayout {

    public AutoExitDrawerLayout(Context context) {
        super(context);
    }

    public AutoExitDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoExitDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the mode is replaced; the sizes are kept. For example, AT_MOST 1080 becomes EXACTLY
        // 1080, so the drawer fills all the space it is offered.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
        );
    }
}
