package com.netease.nim.uikit.business.session.viewholder;

import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;

/**
 * A team notice (members joined or left, name changed...), in the middle of the chat.
 */
public class MsgViewHolderNotification extends MsgViewHolderTip {

    public MsgViewHolderNotification(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void bindContentView() {
        MoonUtil.identifyFaceExpression(context, notificationTextView, MessageHelper.getContent(message), 0);
    }
}
