/*
 * Draws the day cells of a single-week row for range selection, the same way as the month view.
 * Selected days get circles joined to selected neighbours by bars, days with a scheme get outlined
 * circles, and day numbers are painted by state. With only one row, every vertical position is
 * measured from the top of the view.
 */
package com.ixtavan.ei.workbench.meeting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.RangeWeekView;
import com.haibin.calendarview.Calendar;

public class CustomRangeWeekView extends RangeWeekView {

    private int mRadius;


    public CustomRangeWeekView(Context context) {
        super(context);
    }


    @Override
    protected void onPreviewHook() {
        // Two-fifths of the smaller cell side, with the division done first: a 90×60 cell gives
        // 60/5*2 = 24.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }


    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isPre, boolean isNext) {
        int cx = x + mItemWidth / 2;
        // With a single row there is no y offset, so the centre is simply half the item height.
        int cy = mItemHeight / 2;
        // Both neighbours selected gives a full-width bar only. Only the previous gives a left
        // half-bar and a circle. Only the next gives a right half-bar and a circle. No selected
        // neighbour gives the circle alone.
        if (isPre) {
            if (isNext) {
                canvas.drawRect(x, cy - mRadius, x + mItemWidth, cy + mRadius, mSelectedPaint);
            } else {
                canvas.drawRect(x, cy - mRadius, cx, cy + mRadius, mSelectedPaint);
                canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
            }
        } else {
            if (isNext) {
                canvas.drawRect(cx, cy - mRadius, x + mItemWidth, cy + mRadius, mSelectedPaint);
            }
            canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
        }
        return false;
    }


    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, boolean isSelected) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSchemePaint);
    }


    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme,
                              boolean isSelected) {
        // The baseline is used as is, because there is no row offset to add.
        float mY = mTextBaseLine;
        int cx = x + mItemWidth / 2;
        boolean isInRange = isInRange(calendar);
        boolean isEnable = !onCalendarIntercept(calendar);
        // Selected, then today, then in the shown month, in range and not intercepted (scheme or
        // current-month paint); everything else uses the other-month paint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mY, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mY, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() && isInRange && isEnable ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mY, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() && isInRange && isEnable ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
