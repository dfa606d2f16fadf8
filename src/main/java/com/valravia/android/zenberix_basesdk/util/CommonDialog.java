/*
 * A confirm dialog configured by chaining. getInstance creates it, and the setters store title,
 * content, button texts, mode and listener in fields. Nothing reaches the views until the first
 * show runs initView. It shows either one button (singleSelect) or a cancel/ok pair (doubleSelect,
 * the default), and hides the other layout. Taps report to the AlertListener as ok or cancel.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.android.zenberix_basesdk.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CommonDialog extends BaseDialog{


    private TextView mTitle;
    private TextView mContent;
    private TextView clickOk;
    private TextView clickCancel;

    private String title;
    private String content;

    private String positiveText;
    private String negativeText;

    private TextView singleClick;
    private LinearLayout singleSelect;
    private LinearLayout doubleSelect;
    private boolean isSingleSelect;
    private String singleText;
    private AlertListener listener;

    private CommonDialog(Context context) {
        super(context);
    }

    /**
     * Each call returns a new dialog; no instance is shared.
     */
    public static CommonDialog getInstance(Context context) {
        return new CommonDialog(context);
    }

    /**
     * The flag goes straight to setCanceledOnTouchOutside; passing false does not stop the back
     * key from cancelling.
     */
    public CommonDialog cancelAble(boolean canceledOnTouchOutside) {
        if (canceledOnTouchOutside) {
            setCanceledOnTouchOutside(true);
        }else {
            setCanceledOnTouchOutside(false);
        }
        return this;
    }

    public CommonDialog content(String content) {
        this.content = content;
        return this;
    }

    /**
     * This switches to two-button mode; whichever of doubleSelect or singleSelect is called last
     * decides which layout is shown.
     */
    public CommonDialog doubleSelect(String negativeText, String positiveText) {
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        isSingleSelect = false;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_dialog;
    }

    /**
     * This reads only fields set before the dialog is first created, so setters called after the
     * first show do not change the views.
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

        // A null content or title hides its TextView with GONE so the layout closes the gap, while
        // a non-null value, even an empty one, leaves it in place.
        if ( content != null) {
            mContent.setText(content);
        } else {
            mContent.setVisibility(View.GONE);
            // Each visibility change made here is also reported to VdsAgent alongside the view
            // itself.
            VdsAgent.onSetViewVisibility(mContent, View.GONE);
        }
        if (title != null) {
            mTitle.setText(title);
        }else {
            mTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mTitle, View.GONE);
        }
        if (isSingleSelect) {
            doubleSelect.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(doubleSelect, View.GONE);
            // The button text comes from singleSelect's argument; the content field is not used
            // for it.
            singleClick.setText(singleText);
            singleClick.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (listener != null) {
                        listener.ok();
                        dismiss();
                    }
                }
            });
        }else {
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
                        // The listener runs before dismiss, so its code still sees the dialog
                        // showing.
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

    /**
     * This sets only the text and does not switch to two-button mode, so after singleSelect the
     * text stays in the hidden layout.
     */
    public CommonDialog negativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    @Override
    protected void onDestroy() {
        // Because the listener is dropped on detach, a dismissed instance shown again fires no
        // callbacks unless setAlertListener is called again.
        listener = null;
    }

    public CommonDialog positiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public CommonDialog setAlertListener(AlertListener listener) {
        this.listener = listener;
        return this;
    }


    public CommonDialog singleSelect(String content) {
        this.singleText = content;
        isSingleSelect = true;
        return this;
    }

    public CommonDialog title(String title) {
        this.title = title;
        return this;
    }

    /**
     * This is a public name for the package-private BaseDialogListener, so callers outside this
     * package can implement ok and cancel.
     */
    public interface AlertListener extends BaseDialogListener {

    }
}
