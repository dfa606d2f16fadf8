/*
 * Shows a text message's content with emoji tags turned into images by MoonUtil, coloured by
 * direction, with links that respond to taps.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;

/**
 * A text message, emoji tags shown as pictures.
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    protected TextView bodyTextView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    public void inflateContentView() {
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    public void bindContentView() {
        // Received messages get dark grey text and sent ones opaque white.
        bodyTextView.setTextColor(isReceivedMessage() ? 0xFF222222 : 0xFFFFFFFF);
        MoonUtil.identifyFaceExpression(context, bodyTextView, getDisplayText(), 0);
        // LinkMovementMethod lets link spans in the text react to taps.
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hook for subclasses to show other text; by default it is the raw message content.
     */
    protected String getDisplayText() {
        return message.getContent();
    }
}
