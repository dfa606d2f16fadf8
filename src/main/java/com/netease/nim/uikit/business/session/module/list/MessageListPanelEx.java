package com.netease.nim.uikit.business.session.module.list;

import android.view.View;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * The message list of a P2P or team chat (the base panel as it is).
 */
public class MessageListPanelEx extends MessageListPanelExBase {
    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, int unread) {
        super(container, rootView, anchor, recordOnly, unread);
    }
}
