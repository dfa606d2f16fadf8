/*
 * Base for dialogs built from a layout id. The first show runs onCreate, which inflates
 * getLayoutId(), clears the window background and then calls initView(). Each later detach of the
 * window calls onDestroy(). Subclasses supply these three hooks.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

abstract class BaseDialog extends Dialog {

    protected View contentView;

    BaseDialog(Context context) {
        this(context, 0);
    }

    private BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected View fvbId(int id) {
        return findViewById(id);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This runs after setContentView, so lookups through fvbId find the inflated views.
        initView();
    }

    protected abstract void onDestroy();

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This runs on every window detach, as on dismiss, not just once per instance.
        onDestroy();
    }

    interface BaseDialogListener {
        void ok();
        void cancel();
    }
}
