/*
 * Shows a dialog anchored to the bottom of the screen with seven duration options, and reports the
 * tapped one as a CommonMeetingActivity.HourType. The caller must pass a ChoiceTimeListener
 * through setChoiceTimeListener before any option is tapped, because onClick calls it directly.
 * onCreate sets the style, onCreateView inflates the layout and wires the clicks, and onStart
 * sizes and dims the window. Each pick notifies the listener and then dismisses the dialog.
 */
package com.ixtavan.ei.workbench.meeting.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixtavan.ei.workbench.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class TimePickerFragment extends DialogFragment implements View.OnClickListener {
    private TextView halfHour;
    private TextView anHour;
    private TextView twoHour;
    private TextView threeHour;
    private TextView fourHour;
    private TextView sixHour;
    private TextView eightHour;

    public interface ChoiceTimeListener {
        void onHourChange(CommonMeetingActivity.HourType hourType);
    }

    private ChoiceTimeListener listener;

    /**
     * Finds the seven option views in the inflated layout and makes this fragment the single click
     * handler for all of them, so onClick tells them apart by view id.
     */
    private void initViews(View view) {
        halfHour = view.findViewById(R.id.fragment_choice_half_tv);
        anHour = view.findViewById(R.id.fragment_choice_an_tv);
        twoHour = view.findViewById(R.id.fragment_choice_two_tv);
        threeHour = view.findViewById(R.id.fragment_choice_three_tv);
        fourHour = view.findViewById(R.id.fragment_choice_four_tv);
        sixHour = view.findViewById(R.id.fragment_choice_six_tv);
        eightHour = view.findViewById(R.id.fragment_choice_eight_tv);
        halfHour.setOnClickListener(this);
        anHour.setOnClickListener(this);
        twoHour.setOnClickListener(this);
        threeHour.setOnClickListener(this);
        fourHour.setOnClickListener(this);
        sixHour.setOnClickListener(this);
        eightHour.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Runs first on every click, including clicks whose id matches no branch.
        VdsAgent.onClick(this, view);
        int id = view.getId();
        // Each matched id calls the listener and then dismiss(); an id outside the seven does
        // neither and leaves the dialog open.
        if (id == R.id.fragment_choice_half_tv) {
            listener.onHourChange(CommonMeetingActivity.HourType.HALF_ONE_HOUR);
            dismiss();
        } else if (id == R.id.fragment_choice_an_tv) {
            listener.onHourChange(CommonMeetingActivity.HourType.ONE_HOUR);
            dismiss();
        } else if (id == R.id.fragment_choice_two_tv) {
            listener.onHourChange(CommonMeetingActivity.HourType.TWO_HOUR);
            dismiss();
        } else if (id == R.id.fragment_choice_three_tv) {
            listener.onHourChange(CommonMeetingActivity.HourType.THREE_HOUR);
            dismiss();
        } else if (id == R.id.fragment_choice_four_tv) {
            listener.onHourChange(CommonMeetingActivity.HourType.FOUR_HOUR);
            dismiss();
        } else if (id == R.id.fragment_choice_six_tv) {
            listener.onHourChange(CommonMeetingActivity.HourType.SIX_HOUR);
            dismiss();
        } else if (id == R.id.fragment_choice_eight_tv) {
            listener.onHourChange(CommonMeetingActivity.HourType.EIGHT_HOUR);
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here in onCreate, before the dialog is built, or the full-screen
        // theme does not take effect.
        setStyle(STYLE_NORMAL, R.style.Workbench_Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestWindowFeature only works before content is set on the dialog, so it runs ahead of
        // inflating and attaching the layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.bottom_menu_animation);
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.fragment_time_pitker_layout, container);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied after super.onStart has shown the dialog, giving a
        // full-width panel at the bottom with the background dimmed to half.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.5f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
    }

    /**
     * Stores one callback; a later call replaces the earlier listener.
     */
    public void setChoiceTimeListener(ChoiceTimeListener listener) {
        this.listener = listener;
    }
}
