/*
 * Fixes the setup order for subclasses. onCreate inflates the layout from getLayoutId, makes the
 * window background transparent, then calls initView. Detaching from the window calls onDestroy
 * for cleanup.
 */
package com.zenberix.live.videomeeting.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

abstract class MeetingBaseDialog extends Dialog {

    protected View contentView;

    MeetingBaseDialog(Context context) {
        // Theme id 0 makes the Dialog use the context's default dialog theme.
        this(context, 0);
    }

    private MeetingBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // initView runs after setContentView, so lookups through fvbId find the inflated views.
        initView();
    }

    protected abstract void initView();

    protected abstract void onDestroy();

    protected abstract int getLayoutId();

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
    }

    protected View fvbId(int id){
        return findViewById(id);
    }

    interface BaseDialogListener{
        void ok();
        void cancel();
    }

}
