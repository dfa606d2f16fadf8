/*
 * Overlay that shows text in a TextView covering the activity's content view. show attaches the
 * view on first use and hide detaches it. isShow is true only while the view is attached and
 * visible.
 */
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Full-screen overlay showing a voice message's text; a tap closes it.
 */
public class VoiceTrans {
    private final TextView textView;
    private final ViewGroup parent;

    public VoiceTrans(Activity activity) {
        parent = activity.findViewById(android.R.id.content);
        textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(0xEEFFFFFF);
        textView.setTextColor(0xFF222222);
        textView.setTextSize(20);
        textView.setOnClickListener(v -> hide());
    }

    public void show(String text) {
        textView.setText(text);
        // Added only while detached, so repeated show calls just change the text.
        if (textView.getParent() == null) {
            parent.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        textView.setVisibility(View.VISIBLE);
    }

    public boolean isShow() {
        return textView.getParent() != null && textView.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        // Removing the view rather than hiding it means the next show adds it again.
        if (textView.getParent() != null) {
            parent.removeView(textView);
        }
    }
}
