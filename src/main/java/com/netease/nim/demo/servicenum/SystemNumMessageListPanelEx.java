/*
 * Message list panel for system-number chats. Its constructor and init(anchor) only forward to
 * MessageListPanelExBase, so its list behaviour is the base behaviour.
 */
package com.netease.nim.demo.servicenum;

import android.view.View;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class SystemNumMessageListPanelEx extends MessageListPanelExBase {
    public SystemNumMessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean isAtAllMsg, int mode) {
        super(container, rootView, anchor, isAtAllMsg, mode);
    }

    @Override
    public void init(IMMessage anchor) {
        super.init(anchor);
    }
}
