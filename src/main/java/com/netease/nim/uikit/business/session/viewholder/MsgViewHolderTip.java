/*
 * Draws a centred line of text without a bubble for tip and revoked messages. The text is the
 * message content, or, when that is empty, the text MessageHelper builds for the message.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.widget.TextView;

import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.MessageHelper;

/**
 * A tip in the middle of the chat (revoked messages, notices the app saves).
 */
public class MsgViewHolderTip extends MsgViewHolderBase {

    protected TextView notificationTextView;

    public MsgViewHolderTip(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_notification;
    }

    @Override
    public void inflateContentView() {
        notificationTextView = (TextView) findViewById(R.id.message_item_notification_label);
    }

    @Override
    public void bindContentView() {
        String text = message.getContent();
        // Empty or null content falls back to the text MessageHelper derives from the message.
        if (TextUtils.isEmpty(text)) {
            text = MessageHelper.getContent(message);
        }
        MoonUtil.identifyFaceExpression(context, notificationTextView, text, 0);
    }

    /**
     * Middle placement and no bubble set this holder apart from normal left or right messages;
     * MsgViewHolderNotification inherits both.
     */
    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean isShowBubble() {
        return false;
    }

    /**
     * Returns true for any long press, with no action taken here.
     */
    @Override
    protected boolean onItemLongClick() {
        return true;
    }
}
