/*
 * Clickable span that, when tapped, posts a ReEditEvent with the clicked view's tag on the default
 * EventBus and draws its text blue without underline.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixtavan.ei.common.event.ReEditEvent;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.greenrobot.eventbus.EventBus;

public class ReEditTextClickableSpan extends ClickableSpan {

    @Override
    @Instrumented
    public void onClick(View widget) {
        VdsAgent.onClick(this, widget);
        // The widget's tag must be a String or null; any other type throws ClassCastException.
        EventBus.getDefault().post(new ReEditEvent((String) widget.getTag()));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // These override the link color and underline that super sets.
        ds.setColor(Color.parseColor("#0094FF"));
        ds.setUnderlineText(false);
    }
}
