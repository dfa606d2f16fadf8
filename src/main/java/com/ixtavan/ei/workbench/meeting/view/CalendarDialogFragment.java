/*
 * A full-screen dialog with a calendar for picking a date range, which can be preset through
 * setSelectCalendarRange. beginTime and endTime are shared by the preset, the range-select
 * callback, reset and confirm. A calendar whose year is not positive counts as unset. Tapping
 * outside the inner container dismisses the dialog. Reset clears the selection and calls onReset,
 * and confirm dismisses the dialog and hands the current pair to onSelected.
 */
package com.ixtavan.ei.workbench.meeting.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixtavan.ei.workbench.R;
import com.haibin.calendarview.CalendarView;

import java.util.Calendar;

public class CalendarDialogFragment extends DialogFragment {
    private CalendarView mCalendarView;
    private RelativeLayout containerRl;
    private RelativeLayout layoutRl;
    private TextView currentTimeTv;
    private TextView resetBtn;
    private TextView confirmBtn;
    private OnSelectedListener onSelectedListener;
    /**
     * Empty calendars are read as "no preset" by the posted block in initView, which checks
     * whether the year is positive.
     */
    private com.haibin.calendarview.Calendar beginTime = new com.haibin.calendarview.Calendar();
    private com.haibin.calendarview.Calendar endTime = new com.haibin.calendarview.Calendar();

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Only takes effect if called before the view is built, because the values are applied just
     * once, in the block posted from initView.
     */
    public void setSelectCalendarRange(com.haibin.calendarview.Calendar beginTime,com.haibin.calendarview.Calendar endTime){
        this.beginTime=beginTime;
        this.endTime=endTime;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workbench_dialog_fragment_meeting_calendar, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        layoutRl = view.findViewById(R.id.meeting_calendar_layout);
        containerRl = view.findViewById(R.id.meeting_calendar_container);
        mCalendarView = view.findViewById(R.id.meeting_calendar_calendarView);
        resetBtn = view.findViewById(R.id.meeting_calendar_reset_btn);
        confirmBtn = view.findViewById(R.id.meeting_calendar_confirm_btn);
        currentTimeTv = view.findViewById(R.id.meeting_calendar_year_tv);
        // The outer layout dismisses the dialog on tap. The inner container's empty listener makes
        // it clickable, so taps on the calendar area are consumed there and do not dismiss.
        layoutRl.setOnClickListener(view1 -> dismiss());
        containerRl.setOnClickListener(view1 -> {
        });

        // The header is year, 年, month, 月, with no zero padding: month 7 shows as 7, not 07. The
        // month-change listener below keeps it in sync.
        currentTimeTv.setText(mCalendarView.getCurYear() + "年" + mCalendarView.getCurMonth() + "月");
        mCalendarView.setOnMonthChangeListener((year, month) -> currentTimeTv.setText(year + "年" + month + "月"));
        mCalendarView.setOnCalendarRangeSelectListener(new CalendarView.OnCalendarRangeSelectListener() {
            @Override
            public void onCalendarSelectOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }

            @Override
            public void onSelectOutOfRange(com.haibin.calendarview.Calendar calendar, boolean isOutOfMinRange) {

            }

            @Override
            public void onCalendarRangeSelect(com.haibin.calendarview.Calendar calendar, boolean isEnd) {
                // A first tap (isEnd false) starts a new range and empties endTime, so an end left
                // from an earlier range can't be confirmed with the new start. A second tap sets
                // the end.
                if (!isEnd) {
                    beginTime = calendar;
                    endTime = new com.haibin.calendarview.Calendar();
                } else {
                    endTime = calendar;
                }
            }
        });
        Calendar calendar = Calendar.getInstance();
        // Limits selection from the first day of the fixed start year to the last day of the year
        // five years after the current one.
        mCalendarView.setRange(2014, 1, 1,
                calendar.get(Calendar.YEAR) + 5, 12, 31);
        // Deferred with post so the preset is applied on a later pass of the UI thread. With only
        // a start set, just the start is marked. With both set, the whole range is marked. Either
        // way the view scrolls to the start, and with no preset it scrolls to today.
        mCalendarView.post(() -> {
            if (beginTime.getYear() > 0){
                if (endTime.getYear() <= 0) {
                    mCalendarView.setSelectStartCalendar(beginTime);
                } else {
                    mCalendarView.setSelectCalendarRange(beginTime, endTime);
                }
                mCalendarView.scrollToCalendar(beginTime.getYear(),beginTime.getMonth(),beginTime.getDay());
            }else {
                mCalendarView.scrollToCurrent();
            }
        });
        //重置事件监听
        resetBtn.setOnClickListener(view1 -> {
            // Fresh empty calendars replace the old ones, so confirming right after a reset sends
            // two unset values.
            mCalendarView.clearSelectRange();
            beginTime = new com.haibin.calendarview.Calendar();
            endTime = new com.haibin.calendarview.Calendar();
            if (onSelectedListener != null) {
                onSelectedListener.onReset();
            }
        });
        //确认选择事件监听
        confirmBtn.setOnClickListener(view1 -> {
            // The listener still runs after dismiss and may receive an unset endTime if only a
            // start day was tapped.
            dismiss();
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(beginTime, endTime);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature has to run before the dialog gets its content, which the base
        // onActivityCreated sets, so it comes before the super call.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        // A transparent background and full-screen size let the inflated layout cover the whole
        // window, so its outer area is what takes the dismissing taps.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Receives the chosen pair on confirm, or a reset notice. Either calendar may be unset, with a
     * year that is not positive.
     */
    public interface OnSelectedListener {

        void onSelected(com.haibin.calendarview.Calendar beginTime, com.haibin.calendarview.Calendar endTime);

        void onReset();
    }
}
