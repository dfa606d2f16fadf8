// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;

public final class RecentRec implements RecentContact {
    final String contactId;
    final SessionTypeEnum sessionType;
    String fromAccount;
    String recentMessageId;
    MsgTypeEnum msgType = MsgTypeEnum.undef;
    MsgStatusEnum msgStatus = MsgStatusEnum.success;
    int unreadCount;
    String content = "";
    long time;
    MsgAttachment attachment;
    long tag;
    Map<String, Object> extension;

    RecentRec(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    void take(MessageImpl m) {
        fromAccount = m.getFromAccount();
        recentMessageId = m.getUuid();
        msgType = m.getMsgType();
        msgStatus = m.getStatus();
        content = m.getContent() == null ? "" : m.getContent();
        time = m.getTime();
        attachment = m.getAttachment();
    }

    void clearMessage() {
        recentMessageId = null;
        msgType = MsgTypeEnum.undef;
        content = "";
        attachment = null;
    }

    @Override public String getContactId() { return contactId; }

    @Override public String getFromAccount() { return fromAccount; }

    @Override public String getFromNick() {
        return Store.nameOf(fromAccount);
    }

    @Override public SessionTypeEnum getSessionType() { return sessionType; }

    @Override public String getRecentMessageId() { return recentMessageId; }

    @Override public MsgTypeEnum getMsgType() { return msgType; }

    @Override public MsgStatusEnum getMsgStatus() { return msgStatus; }

    @Override public void setMsgStatus(MsgStatusEnum msgStatus) { this.msgStatus = msgStatus; }

    @Override public int getUnreadCount() { return unreadCount; }

    @Override public String getContent() { return content; }

    @Override public long getTime() { return time; }

    @Override public MsgAttachment getAttachment() { return attachment; }

    @Override public void setTag(long tag) { this.tag = tag; }

    @Override public long getTag() { return tag; }

    @Override public Map<String, Object> getExtension() { return extension; }

    @Override public void setExtension(Map<String, Object> extension) { this.extension = extension; }
}
