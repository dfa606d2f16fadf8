/*
 * Calls the chat's panels make on their host to send, show, revoke and reply to messages, and to
 * report that the input panel expanded or should collapse. It also inherits the multi-select calls
 * of MoreSelectModule.
 */
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * What the chat's panels ask of the chat fragment.
 */
public interface ModuleProxy extends MoreSelectModule {
    boolean sendMessage(IMMessage message, boolean forceSend);

    void sendTipsMessage(String content);

    boolean sendMessageAndAddToPanel(IMMessage message);

    void addToPanel(IMMessage message);

    void revokeMessage(IMMessage message);

    void forceRevokeMessage(IMMessage message);

    void onInputPanelExpand();

    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();

    boolean isAllowSendMessage(IMMessage message);

    void onItemFooterClick(IMMessage message);

    void setReplyMessage(IMMessage message);
}
