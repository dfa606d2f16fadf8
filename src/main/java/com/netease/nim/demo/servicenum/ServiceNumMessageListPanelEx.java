/*
 * Message list panel for service-number chats. It adds nothing to MessageListPanelExBase and only
 * forwards its constructor arguments unchanged.
 */
package com.netease.nim.demo.servicenum;

import android.view.View;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ServiceNumMessageListPanelEx extends MessageListPanelExBase {
    public ServiceNumMessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean isAtAllMsg, int mode) {
        super(container, rootView, anchor, isAtAllMsg, mode);
    }
}
