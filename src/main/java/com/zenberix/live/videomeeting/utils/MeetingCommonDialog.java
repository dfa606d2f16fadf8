/*
 * Builds a confirmation dialog with either one button or an OK/Cancel pair. Callers create it
 * through getInstance, set text, mode and listener with the chained setters, and then show it.
 * initView reads those fields once, when the dialog is first created, so values set afterwards do
 * not reach the views. A title or content left null is hidden, and the unused button layout is
 * hidden according to isSingleSelect. Button taps report to the AlertListener, and detaching from
 * the window clears that listener.
 */
package com.zenberix.live.videomeeting.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.video_meeting.R;

public class MeetingCommonDialog extends MeetingBaseDialog {

    private TextView mTitle;
    private TextView singleClick;
    private TextView clickOk;
    private TextView clickCancel;
    private LinearLayout singleSelect;
    private LinearLayout doubleSelect;
    private TextView mContent;
    private String content;
    private String title;
    private String negativeText;
    private String positiveText;
    private String singleText;
    /**
     * Defaults to false, so a dialog built without singleSelect or doubleSelect shows the
     * two-button layout.
     */
    private boolean isSingleSelect;
    private AlertListener listener;

    private MeetingCommonDialog(Context context) {
        super(context);
    }

    /**
     * Each call returns a new dialog; nothing is cached or shared between calls.
     */
    public static MeetingCommonDialog getInstance(Context context) {
        return new MeetingCommonDialog(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_meeting_common_dialog;
    }

    public MeetingCommonDialog title(String title) {
        this.title = title;
        return this;
    }

    public MeetingCommonDialog content(String content) {
        this.content = content;
        return this;
    }

    public MeetingCommonDialog positiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public MeetingCommonDialog negativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public MeetingCommonDialog setAlertListener(AlertListener listener) {
        this.listener = listener;
        return this;
    }

    public MeetingCommonDialog cancelAble(boolean cancelAble) {

        if (cancelAble) {
            this.setCanceledOnTouchOutside(true);
        } else {
            this.setCanceledOnTouchOutside(false);
        }
        return this;
    }

    /**
     * Called from onCreate after the layout is set, and reads the builder fields once.
     */
    @Override
    public void initView() {
        mTitle = (TextView) fvbId(R.id.meeting_common_dialog_title);
        mContent = (TextView) fvbId(R.id.meeting_common_dialog_content);
        clickOk = (TextView) findViewById(R.id.meeting_common_dialog_ok);
        clickCancel = (TextView) findViewById(R.id.meeting_common_dialog_cancel);
        singleClick = (TextView) findViewById(R.id.text_single);
        singleSelect = (LinearLayout) findViewById(R.id.layout_single);
        doubleSelect = (LinearLayout) findViewById(R.id.layout_double);
        // A null content or title hides its TextView with GONE, so the remaining views close up
        // the space.
        if (content != null) {
            mContent.setText(content);
        } else {
            mContent.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mContent, View.GONE);
        }

        if (title != null) {
            mTitle.setText(title);
        } else {
            mTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mTitle, View.GONE);
        }
        // Single mode hides the two-button row and wires only text_single; the OK and Cancel views
        // get no listeners.
        if (isSingleSelect) {
            doubleSelect.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(doubleSelect, View.GONE);
            singleClick.setText(singleText);
            singleClick.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // In single mode the dialog dismisses only when a listener is set; without
                    // one, the tap leaves it open.
                    if (listener != null) {
                        listener.ok();
                        dismiss();
                    }
                }
            });
        } else {
            singleSelect.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(singleSelect, View.GONE);
            clickCancel.setText(negativeText);
            clickOk.setText(positiveText);
            clickOk.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // OK and Cancel dismiss whether or not a listener is set, after calling ok or
                    // cancel on it when there is one.
                    if (listener != null) {
                        listener.ok();
                    }
                    dismiss();
                }
            });

            clickCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (listener != null) {
                        listener.cancel();
                    }
                    dismiss();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping the listener when the window detaches means the dialog no longer holds a
        // reference to the caller once it closes.
        this.listener = null;
    }

    public interface AlertListener extends BaseDialogListener {
    }

    /**
     * Switches to single mode; a later doubleSelect call switches back, so the last of the two
     * calls wins.
     */
    public MeetingCommonDialog singleSelect(String singleText) {
        this.singleText = singleText;
        isSingleSelect = true;
        return this;
    }

    /**
     * Overwrites any texts set through negativeText and positiveText, and sets two-button mode.
     */
    public MeetingCommonDialog doubleSelect(String negativeText, String positiveText) {
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        isSingleSelect = false;
        return this;
    }
}
