// Stand-in for material-dialogs 0.9.x (served only built on the old support library, whose res aapt can't link
// beside AndroidX): a plain dialog with a title, a content text and positive/negative buttons, with the real
// library's Builder API as this app calls it.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final Builder builder;
    private final TextView titleView;
    private final TextView contentView;
    private final Button positiveButton;
    private final Button negativeButton;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setText(builder.title);
        contentView = new TextView(context);
        contentView.setText(builder.content);
        if (builder.contentColor != 0) contentView.setTextColor(builder.contentColor);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context);
        negativeButton.setText(builder.negativeText);
        if (builder.negativeColor != 0) negativeButton.setTextColor(builder.negativeColor);
        negativeButton.setOnClickListener(v -> click(DialogAction.NEGATIVE));
        positiveButton = new Button(context);
        positiveButton.setText(builder.positiveText);
        if (builder.positiveColor != 0) positiveButton.setTextColor(builder.positiveColor);
        positiveButton.setOnClickListener(v -> click(DialogAction.POSITIVE));
        if (builder.negativeText != null) buttons.addView(negativeButton);
        if (builder.positiveText != null) buttons.addView(positiveButton);
        if (builder.title != null) root.addView(titleView);
        if (builder.content != null) root.addView(contentView);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setCancelable(builder.cancelable);
    }

    private void click(DialogAction which) {
        // In this stub, any action other than POSITIVE goes to the onNegative callback. The
        // Builder here has no onNeutral or onAny callback. Material-dialogs has both, and calls
        // onAny for every button in addition to the callback for that button.
        SingleButtonCallback callback = which == DialogAction.POSITIVE ? builder.onPositive : builder.onNegative;
        if (callback != null) callback.onClick(this, which);
        if (builder.autoDismiss) dismiss();
    }

    public Builder getBuilder() {
        return builder;
    }

    /**
     * In this stub DialogAction.NEUTRAL returns the negative button, because the stub builds no
     * neutral button. In material-dialogs, the neutral action returns the dialog's own neutral
     * button.
     */
    public Button getActionButton(DialogAction which) {
        return which == DialogAction.POSITIVE ? positiveButton : negativeButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getContentView() {
        return contentView;
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected int contentColor;
        protected int positiveColor;
        protected int negativeColor;
        protected boolean cancelable = true;
        protected boolean autoDismiss = true;
        protected SingleButtonCallback onPositive;
        protected SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) { this.title = title; return this; }
        public Builder content(CharSequence content) { this.content = content; return this; }
        public Builder contentColor(int color) { this.contentColor = color; return this; }
        public Builder positiveText(CharSequence text) { this.positiveText = text; return this; }
        public Builder positiveColor(int color) { this.positiveColor = color; return this; }
        public Builder negativeText(CharSequence text) { this.negativeText = text; return this; }
        public Builder negativeColor(int color) { this.negativeColor = color; return this; }
        public Builder onPositive(SingleButtonCallback callback) { this.onPositive = callback; return this; }
        public Builder onNegative(SingleButtonCallback callback) { this.onNegative = callback; return this; }
        public Builder cancelable(boolean cancelable) { this.cancelable = cancelable; return this; }
        public Builder autoDismiss(boolean dismiss) { this.autoDismiss = dismiss; return this; }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
