/*
 * Holds one team notification message with display text for it. The message is fixed at
 * construction, while the text starts null and is filled in later through setContent.
 */
package com.netease.nim.uikit.business.session.helper;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TeamNotificationItemInfo {

    private IMMessage imMessage;
    private CharSequence content;

    public TeamNotificationItemInfo(IMMessage imMessage) {
        this.imMessage = imMessage;
    }

    public CharSequence getContent() {
        return content;
    }

    public IMMessage getImMessage() {
        return imMessage;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "TeamNotificationItemInfo{" +
                "imMessage=" + imMessage +
                ", content=" + content +
                '}';
    }
}
