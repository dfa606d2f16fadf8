// Stand-in for CalendarView by haibin (not served): minimal working range-select month calendar, written from this app's callers.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Shows one month at a time; a horizontal swipe changes month. The month view is the class named
 * by the layout attribute app:month_view (a RangeMonthView subclass with a (Context) constructor),
 * or a plain built-in one. Taps select a range: the first tap sets the start, a later day sets the
 * end, an earlier day restarts the range.
 */
public class CalendarView extends FrameLayout {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    private final RangeMonthView monthView;
    private final GestureDetector swipe;
    private final Calendar today;
    private Calendar min = new Calendar(1971, 1, 1);
    private Calendar max = new Calendar(2055, 12, 31);
    private Calendar start;
    private Calendar end;
    private int shownYear;
    private int shownMonth;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarRangeSelectListener rangeSelectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today = new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        String cls = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "month_view");
        // Only the month view is added, with no week-day bar; the library shows that bar above the
        // months by default.
        monthView = createMonthView(context, cls);
        monthView.owner = this;
        addView(monthView, new LayoutParams(-1, -1));
        // The month changes only on a fling whose horizontal speed is at least 1.5 times its
        // vertical speed, and it changes with no paging animation. The library instead pages
        // months in a ViewPager that follows the finger.
        swipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) < Math.abs(vy) * 1.5f) return false;
                shiftMonth(vx < 0 ? 1 : -1);
                return true;
            }
        });
        showMonth(today.getYear(), today.getMonth(), false);
    }

    private static RangeMonthView createMonthView(Context context, String cls) {
        if (cls != null) {
            try {
                return (RangeMonthView) Class.forName(cls).getConstructor(Context.class).newInstance(context);
            } catch (Exception ignored) {
            }
        }
        return new RangeMonthView(context) {
            @Override protected boolean onDrawSelected(Canvas c, Calendar d, int x, int y, boolean s, boolean p, boolean n) {
                c.drawRect(x, y, x + mItemWidth, y + mItemHeight, mSelectedPaint);
                return false;
            }

            @Override protected void onDrawScheme(Canvas c, Calendar d, int x, int y, boolean s) {}

            @Override protected void onDrawText(Canvas c, Calendar d, int x, int y, boolean s, boolean sel) {
                c.drawText(String.valueOf(d.getDay()), x + mItemWidth / 2f, y + mTextBaseLine,
                        sel ? mSelectTextPaint : d.isCurrentDay() ? mCurDayTextPaint
                                : d.isCurrentMonth() && isInRange(d) ? mCurMonthTextPaint : mOtherMonthTextPaint);
            }
        };
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent e) {
        return swipe.onTouchEvent(e);
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        return swipe.onTouchEvent(e) || super.onTouchEvent(e);
    }

    public int getCurYear() { return today.getYear(); }

    public int getCurMonth() { return today.getMonth(); }

    public int getCurDay() { return today.getDay(); }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) { this.monthChangeListener = listener; }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) { this.rangeSelectListener = listener; }

    /** Limits the selectable and scrollable days (months are 1-based). */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        min = new Calendar(minYear, minMonth, minDay);
        max = new Calendar(maxYear, maxMonth, maxDay);
        monthView.invalidate();
    }

    public void setSelectStartCalendar(Calendar startCalendar) {
        start = copy(startCalendar);
        end = null;
        monthView.invalidate();
    }

    public void setSelectCalendarRange(Calendar startCalendar, Calendar endCalendar) {
        start = copy(startCalendar);
        end = copy(endCalendar);
        if (start != null && end != null && end.compareTo(start) < 0) end = null;
        monthView.invalidate();
    }

    public void clearSelectRange() {
        start = null;
        end = null;
        monthView.invalidate();
    }

    public void scrollToCalendar(int year, int month, int day) {
        showMonth(year, month, true);
    }

    public void scrollToCurrent() {
        showMonth(today.getYear(), today.getMonth(), true);
    }

    boolean inRange(Calendar c) {
        return c.compareTo(min) >= 0 && c.compareTo(max) <= 0;
    }

    boolean isSelected(Calendar c) {
        if (start == null) return false;
        if (end == null) return c.equals(start);
        return c.compareTo(start) >= 0 && c.compareTo(end) <= 0;
    }

    void onDayTapped(Calendar day) {
        Calendar c = copy(day);
        if (!inRange(c)) {
            if (rangeSelectListener != null) {
                rangeSelectListener.onCalendarSelectOutOfRange(c);
                // Here onSelectOutOfRange is sent for any tapped day outside the date limits, with
                // the flag true when the day is before the minimum. In the library, that callback
                // reports a chosen range that is shorter or longer than the range-length limits.
                rangeSelectListener.onSelectOutOfRange(c, c.compareTo(min) < 0);
            }
            return;
        }
        boolean isEnd = start != null && end == null && c.compareTo(start) >= 0;
        if (isEnd) {
            end = c;
        } else {
            start = c;
            end = null;
        }
        if (!day.isCurrentMonth()) showMonth(c.getYear(), c.getMonth(), true);
        monthView.invalidate();
        if (rangeSelectListener != null) rangeSelectListener.onCalendarRangeSelect(c, isEnd);
    }

    private void shiftMonth(int delta) {
        int index = shownYear * 12 + (shownMonth - 1) + delta;
        int year = index / 12;
        int month = index % 12 + 1;
        if (year * 100 + month < min.getYear() * 100 + min.getMonth()
                || year * 100 + month > max.getYear() * 100 + max.getMonth()) return;
        showMonth(year, month, true);
    }

    private void showMonth(int year, int month, boolean notify) {
        boolean changed = year != shownYear || month != shownMonth;
        shownYear = year;
        shownMonth = month;
        monthView.setMonth(year, month);
        if (notify && changed && monthChangeListener != null) monthChangeListener.onMonthChange(year, month);
    }

    private static Calendar copy(Calendar c) {
        if (c == null || c.getYear() <= 0) return null;
        return new Calendar(c.getYear(), c.getMonth(), c.getDay());
    }
}
