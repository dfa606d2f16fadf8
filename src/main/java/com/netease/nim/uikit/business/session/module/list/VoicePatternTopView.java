/*
 * Shows a banner at the top of the message list frame saying whether voice plays through the
 * speaker or the earpiece. show removes any previous banner, inflates a fresh one, binds its icon
 * and text from the flag, and adds it to the frame. The close button and hide both remove the
 * banner and clear contentView.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.business.session.module.Container;

public class VoicePatternTopView {
    private final String TAG = getClass().getSimpleName();

    private Container container;
    private FrameLayout parent;
    private View contentView;
    private ImageView patternImageView;
    private ImageView closeImageView;
    private TextView patternTextView;

    public VoicePatternTopView(Container container, View rootView) {
        this.container = container;
        this.parent = (FrameLayout) rootView.findViewById(R.id.message_activity_list_view_container);
    }

    private void init() {
        contentView = LayoutInflater.from(container.activity).inflate(R.layout.nim_voice_play_pattern_top_layout, null);
        patternImageView = contentView.findViewById(R.id.patternImageView);
        closeImageView = contentView.findViewById(R.id.closeImageView);
        patternTextView = contentView.findViewById(R.id.patternTextView);
    }

    /**
     * Clearing contentView makes later hide calls do nothing until show creates a new banner.
     */
    public void hide() {
        if (contentView != null) {
            parent.removeView(contentView);
            contentView = null;
        }
    }

    public void show(boolean isPlayHorn) {
        // Removing the old banner first keeps at most one banner in the parent.
        hide();
        init();
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hide();
            }
        });
        if (isPlayHorn) {
            patternImageView.setBackgroundResource(R.drawable.message_voice_horn);
            patternTextView.setText(R.string.message_voice_play_horn);
        } else {
            patternImageView.setBackgroundResource(R.drawable.message_voice_ear);
            patternTextView.setText(R.string.message_voice_play_ear);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Full width and wrapped height with top gravity pin the banner over the top edge of the
        // list frame.
        layoutParams.gravity = Gravity.TOP;
        parent.addView(contentView, layoutParams);
    }


}
