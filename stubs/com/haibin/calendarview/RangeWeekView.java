// Stand-in for CalendarView by haibin (not served): minimal working range-select month calendar, written from this app's callers.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/** One week row (Sunday first) containing a given day. */
public abstract class RangeWeekView extends BaseView {
    private final List<Calendar> days = new ArrayList<>();

    public RangeWeekView(Context context) {
        super(context);
    }

    void setWeek(Calendar anyDay) {
        days.clear();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(anyDay.getYear(), anyDay.getMonth() - 1, anyDay.getDay());
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        for (int i = 0; i < 7; i++) {
            Calendar d = new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH));
            d.setCurrentMonth(d.getMonth() == anyDay.getMonth());
            days.add(d);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureCells(w, h, 1);
    }

    @Override protected void onDraw(Canvas canvas) {
        for (int i = 0; i < days.size(); i++) {
            Calendar d = days.get(i);
            int x = i * mItemWidth;
            boolean selected = isSelected(d);
            if (selected) {
                // The hasScheme argument is always false and onDrawScheme is never called in this
                // stub, whereas the library passes true and draws the scheme for days that carry
                // one.
                onDrawSelected(canvas, d, x, false, i > 0 && isSelected(days.get(i - 1)),
                        i < 6 && isSelected(days.get(i + 1)));
            }
            onDrawText(canvas, d, x, false, selected);
        }
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
