/*
 * Fallback holder for messages that no other holder matches; it shows a fixed unsupported-message
 * label.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;

/**
 * A message of a kind this version cannot show.
 */
public class MsgViewHolderUnknown extends MsgViewHolderBase {

    public MsgViewHolderUnknown(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_unknown;
    }

    /**
     * Nothing is cached here; the label is looked up again at each bind.
     */
    @Override
    public void inflateContentView() {
    }

    @Override
    public void bindContentView() {
        ((TextView) findViewById(R.id.message_item_unsupport_desc)).setText(R.string.nim_message_unsupport);
    }
}
