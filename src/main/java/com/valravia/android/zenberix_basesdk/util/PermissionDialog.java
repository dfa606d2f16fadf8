/*
 * Builds a permission prompt dialog through chained setters that only store text and mode in
 * fields. initView later reads those fields to fill the layout. It hides the title or content when
 * either is unset, and wires either one button or a cancel/confirm pair to the AlertListener. The
 * setters therefore have to run before initView, because later calls change fields that are no
 * longer read. Instances come only from getInstance, and onDestroy drops the listener reference.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.android.zenberix_basesdk.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PermissionDialog extends BaseDialog {

    private TextView mTitle;
    private TextView mContent;
    private LinearLayout doubleSelect;
    private LinearLayout singleSelect;
    private TextView singleClick;
    private TextView clickCancel;
    private TextView clickOk;

    /**
     * Defaults to false, so a dialog built without singleSelect or doubleSelect shows the
     * two-button row with null button texts; whichever of singleSelect and doubleSelect is called
     * last decides the mode.
     */
    private boolean isSingleSelect;

    private String title;
    private String singleText;
    private String positiveText;
    private String negativeText;
    private String content;

    private AlertListener listener;

    public static PermissionDialog getInstance(Context context) {
        return new PermissionDialog(context);
    }

    private PermissionDialog(Context context) {
        super(context);
    }

    /**
     * Governs only touches outside the dialog; the if/else just passes the flag through to
     * setCanceledOnTouchOutside.
     */
    public PermissionDialog cancelAble(boolean cancelAble) {
        if (cancelAble) {
            this.setCanceledOnTouchOutside(true);
        } else {
            this.setCanceledOnTouchOutside(false);
        }
        return this;
    }

    public PermissionDialog content(String content) {
        this.content = content;
        return this;
    }


    /**
     * Sets both button texts and switches to two-button mode, undoing an earlier singleSelect;
     * negativeText and positiveText can change either text alone without touching the mode.
     */
    public PermissionDialog doubleSelect(String negativeText, String positiveText) {
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        isSingleSelect = false;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_permission_dialog;
    }

    /**
     * Looks up every view before setting any text. Each unset string hides its view with GONE
     * rather than showing empty text, and the unused row, single or double, is hidden the same
     * way. The VdsAgent call after each setVisibility reports the change to that library.
     */
    @Override
    public void initView() {
        mTitle = (TextView) fvbId(R.id.zenberix_common_dialog_title);
        mContent = (TextView) fvbId(R.id.zenberix_common_dialog_content);
        clickOk = findViewById(R.id.zenberix_common_dialog_ok);
        clickCancel = findViewById(R.id.zenberix_common_dialog_cancel);
        singleClick = findViewById(R.id.text_single);
        singleSelect = findViewById(R.id.layout_single);
        doubleSelect = findViewById(R.id.layout_double);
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

        if (isSingleSelect) {
            doubleSelect.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(doubleSelect, View.GONE);
            singleClick.setText(singleText);
            singleClick.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // In single mode a click with no listener neither calls back nor dismisses, so
                    // the dialog stays open; with a listener, ok() runs before dismiss().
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
                    if (listener != null) {
                        listener.ok();
                    }
                    // Here dismiss runs whether or not a listener is set, so both buttons always
                    // close the two-button dialog.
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

    public PermissionDialog negativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    /**
     * Clearing the listener makes the click handlers' null checks skip the callback from then on.
     */
    @Override
    protected void onDestroy() {
        listener = null;
    }

    public PermissionDialog positiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public PermissionDialog setAlertListener(AlertListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Switching to one button makes initView hide the double row; in this mode only ok() is ever
     * delivered, never cancel().
     */
    public PermissionDialog singleSelect(String singleText) {
        this.singleText = singleText;
        isSingleSelect = true;
        return this;
    }


    public PermissionDialog title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Declares no methods of its own; the ok() and cancel() calls made by the buttons come from
     * BaseDialogListener.
     */
    public interface AlertListener extends BaseDialogListener {
    }
}
