/*
 * Renders a call-creation tip message as a padded text bubble: inflateContentView finds the body
 * view in the shared text-item layout and pads it, then bindContentView copies the attachment's
 * content string into it, with left and right bubble backgrounds taken from the UI kit options.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.extension.AVCallCreateAttachment;
import com.netease.nim.uikit.impl.NimUIKitImpl;

/**
 * 音视频通话的提示消息
 */
public class MsgViewHolderAVCallCreate extends MsgViewHolderBase {
    protected TextView bodyTextView;
    /**
     * Converted from 12 dp to pixels once per holder instance and applied to all four sides of the
     * body text.
     */
    private int padding = ScreenUtil.dip2px(12f);

    public MsgViewHolderAVCallCreate(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    public void bindContentView() {
        // The cast requires every message bound here to carry an AVCallCreateAttachment; any other
        // attachment type throws ClassCastException.
        AVCallCreateAttachment attachment = (AVCallCreateAttachment) message.getAttachment();
        bodyTextView.setText(attachment.getContent());
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    public void inflateContentView() {
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
        bodyTextView.setPadding(padding, padding, padding, padding);
    }

    @Override
    protected int leftBackground() {
        return NimUIKitImpl.getOptions().messageLeftBackground;
    }

    @Override
    protected int rightBackground() {
        return NimUIKitImpl.getOptions().messageRightBackground;
    }
}
