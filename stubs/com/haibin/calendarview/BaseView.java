// Stand-in for CalendarView by haibin (not served): minimal working range-select month calendar, written from this app's callers.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Paints and cell size shared by the month and week views. */
public abstract class BaseView extends View {
    protected final Paint mCurMonthTextPaint = text(0xFF333333);
    protected final Paint mOtherMonthTextPaint = text(0xFFCCCCCC);
    protected final Paint mCurDayTextPaint = text(0xFFFF6C00);
    protected final Paint mSelectTextPaint = text(Color.WHITE);
    protected final Paint mSchemeTextPaint = text(0xFF333333);
    protected final Paint mSelectedPaint = fill(0xFF4A90E2);
    protected final Paint mSchemePaint = fill(0xFFFF6C00);
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    CalendarView owner;

    public BaseView(Context context) {
        super(context);
        float size = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint, mSelectTextPaint, mSchemeTextPaint}) {
            p.setTextSize(size);
        }
    }

    private static Paint text(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextAlign(Paint.Align.CENTER);
        return p;
    }

    private static Paint fill(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    /** Called once the cell size is known, before drawing. */
    protected void onPreviewHook() {}

    /** True when the day lies within the calendar's selectable range. */
    protected boolean isInRange(Calendar calendar) {
        return owner == null || owner.inRange(calendar);
    }

    /** True when the day may not be selected; nothing is intercepted here. */
    protected boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    void measureCells(int width, int height, int rows) {
        mItemWidth = width / 7;
        mItemHeight = rows == 0 ? 0 : height / rows;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2f;
        onPreviewHook();
    }

    boolean isSelected(Calendar c) {
        return owner != null && owner.isSelected(c);
    }
}
