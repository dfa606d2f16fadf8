/*
 * A LinearLayout that inflates the voice input panel layout into itself from each constructor,
 * then looks up the voiceRl child once inflation from XML has finished.
 */
package com.netease.nim.uikit.business.session.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtavan.ei.message.R;

public class VoiceLayoutView extends LinearLayout {
    private Context context;
    private RelativeLayout voiceLayout;

    public VoiceLayoutView(Context context) {
        super(context);
        init(context);
    }

    public VoiceLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors funnel here; inflating with this as root attaches the layout's
     * children directly under this view.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.message_input_panel_voice_layout, this);
    }

    private void setupVoice() {
        voiceLayout = (RelativeLayout) findViewById(R.id.voiceRl);
    }

    /**
     * Android calls this only when the view itself comes from XML, so voiceLayout stays null for
     * an instance created with new in code.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupVoice();
    }
}
