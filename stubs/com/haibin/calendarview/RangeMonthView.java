// Stand-in for CalendarView by haibin (not served): minimal working range-select month calendar, written from this app's callers.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/** Six weeks (Sunday first) around the shown month; a tap selects the day under it. */
public abstract class RangeMonthView extends BaseView {
    private final List<Calendar> days = new ArrayList<>();

    public RangeMonthView(Context context) {
        super(context);
    }

    void setMonth(int year, int month) {
        days.clear();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        for (int i = 0; i < 42; i++) {
            Calendar d = new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH));
            d.setCurrentMonth(d.getYear() == year && d.getMonth() == month);
            days.add(d);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureCells(w, h, 6);
    }

    @Override protected void onDraw(Canvas canvas) {
        for (int i = 0; i < days.size(); i++) {
            Calendar d = days.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean selected = isSelected(d);
            if (selected) {
                boolean isPre = i > 0 && isSelected(days.get(i - 1)) && i % 7 != 0;
                boolean isNext = i < days.size() - 1 && isSelected(days.get(i + 1)) && i % 7 != 6;
                // The hasScheme argument is always false and onDrawScheme is never called in this
                // stub, whereas the library passes true and draws the scheme for days that carry
                // one.
                onDrawSelected(canvas, d, x, y, false, isPre, isNext);
            }
            onDrawText(canvas, d, x, y, false, selected);
        }
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            int index = (int) (e.getY() / mItemHeight) * 7 + (int) (e.getX() / mItemWidth);
            if (index >= 0 && index < days.size() && owner != null && !onCalendarIntercept(days.get(index))) {
                owner.onDayTapped(days.get(index));
            }
        }
        return true;
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
