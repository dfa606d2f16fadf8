// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MsgThreadOption;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.util.Map;
import java.util.UUID;

/** One copy of a message as one account holds it. Serializable: attachment and maps travel as JSON. */
public final class MessageImpl implements IMMessage {
    private static final long serialVersionUID = 1L;

    String uuid = UUID.randomUUID().toString().replace("-", "");
    String sessionId;
    SessionTypeEnum sessionType;
    String fromAccount;
    int fromClientType = 1;
    MsgTypeEnum msgType;
    MsgStatusEnum status = MsgStatusEnum.sending;
    MsgDirectionEnum direct = MsgDirectionEnum.Out;
    String content = "";
    long time;
    transient MsgAttachment attachment;
    private String attachClass;
    private String attachJson;
    AttachStatusEnum attachStatus = AttachStatusEnum.def;
    CustomMessageConfig config;
    transient Map<String, Object> remoteExtension;
    transient Map<String, Object> localExtension;
    transient Map<String, Object> pushPayload;
    private String remoteExtJson, localExtJson, pushPayloadJson;
    String pushContent;
    MemberPushOption memberPushOption;
    boolean remoteRead;
    long serverId;
    boolean msgAck;
    boolean hasSendAck;
    int teamAckCount;
    int teamUnAckCount;
    Boolean checked;
    MsgThreadOption threadOption;
    boolean deleted;

    public MessageImpl(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.fromAccount = Store.current;
    }

    /** A message as MessageBuilder.convertMessageToJson wrote it (the reader's copy: incoming, sent). */
    public static MessageImpl fromJson(String json) {
        try {
            org.json.JSONObject o = new org.json.JSONObject(json);
            MsgTypeEnum type = MsgTypeEnum.text;
            for (MsgTypeEnum t : MsgTypeEnum.values()) if (t.getValue() == o.optInt("type")) type = t;
            MessageImpl m = new MessageImpl(o.optString("sessionId"), SessionTypeEnum.typeOfValue(o.optInt("sessionType")), type);
            m.uuid = o.optString("uuid", m.uuid);
            m.fromAccount = o.optString("from", null);
            m.time = o.optLong("time");
            m.content = o.optString("9", "");
            m.status = MsgStatusEnum.success;
            m.direct = m.fromAccount != null && m.fromAccount.equals(Store.current) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
            if (o.has("attach")) m.attachment = Codec.parse(o.optString("attachClass", ""), o.optString("attach"));
            if (o.has("ext")) m.remoteExtension = Codec.jsonToMap(o.getJSONObject("ext").toString());
            return m;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** The copy another account keeps: its own session id, incoming, attachment not yet downloaded. */
    MessageImpl copyFor(String account) {
        MessageImpl c = new MessageImpl(sessionType == SessionTypeEnum.P2P ? fromAccount : sessionId, sessionType, msgType);
        c.uuid = uuid;
        c.fromAccount = fromAccount;
        c.fromClientType = fromClientType;
        c.direct = MsgDirectionEnum.In;
        c.status = msgType == MsgTypeEnum.audio ? MsgStatusEnum.unread : MsgStatusEnum.success;
        c.content = content;
        c.time = time;
        c.attachment = Codec.copy(attachment, true);
        c.attachStatus = attachment == null ? AttachStatusEnum.transferred : AttachStatusEnum.def;
        c.config = config;
        c.remoteExtension = Codec.copyMap(remoteExtension);
        c.pushContent = pushContent;
        c.pushPayload = Codec.copyMap(pushPayload);
        c.memberPushOption = memberPushOption;
        c.serverId = serverId;
        c.msgAck = msgAck;
        c.threadOption = threadOption;
        return c;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        attachClass = attachment == null ? null : attachment.getClass().getName();
        attachJson = attachment == null ? null : attachment.toJson(false);
        remoteExtJson = Codec.mapToJson(remoteExtension);
        localExtJson = Codec.mapToJson(localExtension);
        pushPayloadJson = Codec.mapToJson(pushPayload);
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        attachment = Codec.parse(attachClass, attachJson);
        remoteExtension = Codec.jsonToMap(remoteExtJson);
        localExtension = Codec.jsonToMap(localExtJson);
        pushPayload = Codec.jsonToMap(pushPayloadJson);
    }

    /** A message read back from an Intent is the stored one when the store still has it. */
    private Object readResolve() throws ObjectStreamException {
        MessageImpl stored = Store.find(Store.current, uuid);
        return stored != null ? stored : this;
    }

    @Override public String getUuid() { return uuid; }

    @Override public boolean isTheSame(IMMessage message) { return message != null && uuid.equals(message.getUuid()); }

    @Override public String getSessionId() { return sessionId; }

    @Override public SessionTypeEnum getSessionType() { return sessionType; }

    @Override public String getFromAccount() { return fromAccount; }

    @Override public void setFromAccount(String account) { this.fromAccount = account; }

    @Override public String getFromNick() {
        return Store.nameOf(fromAccount);
    }

    @Override public int getFromClientType() { return fromClientType; }

    @Override public MsgTypeEnum getMsgType() { return msgType; }

    @Override public MsgStatusEnum getStatus() { return status; }

    @Override public void setStatus(MsgStatusEnum status) { this.status = status; }

    @Override public MsgDirectionEnum getDirect() { return direct; }

    @Override public void setDirect(MsgDirectionEnum direct) { this.direct = direct; }

    @Override public String getContent() { return content; }

    @Override public void setContent(String content) { this.content = content; }

    @Override public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    @Override public MsgAttachment getAttachment() { return attachment; }

    @Override public void setAttachment(MsgAttachment attachment) { this.attachment = attachment; }

    @Override public AttachStatusEnum getAttachStatus() { return attachStatus; }

    @Override public void setAttachStatus(AttachStatusEnum status) { this.attachStatus = status; }

    @Override public CustomMessageConfig getConfig() { return config; }

    @Override public void setConfig(CustomMessageConfig config) { this.config = config; }

    @Override public Map<String, Object> getRemoteExtension() { return remoteExtension; }

    @Override public void setRemoteExtension(Map<String, Object> remoteExtension) { this.remoteExtension = remoteExtension; }

    @Override public Map<String, Object> getLocalExtension() { return localExtension; }

    @Override public void setLocalExtension(Map<String, Object> localExtension) { this.localExtension = localExtension; }

    @Override public String getPushContent() { return pushContent; }

    @Override public void setPushContent(String pushContent) { this.pushContent = pushContent; }

    @Override public Map<String, Object> getPushPayload() { return pushPayload; }

    @Override public void setPushPayload(Map<String, Object> pushPayload) { this.pushPayload = pushPayload; }

    @Override public MemberPushOption getMemberPushOption() { return memberPushOption; }

    @Override public void setMemberPushOption(MemberPushOption pushOption) { this.memberPushOption = pushOption; }

    @Override public boolean isRemoteRead() { return remoteRead; }

    @Override public long getServerId() { return serverId; }

    @Override public void setMsgAck() { this.msgAck = true; }

    @Override public boolean needMsgAck() { return msgAck; }

    @Override public boolean hasSendAck() { return hasSendAck; }

    @Override public int getTeamMsgAckCount() { return teamAckCount; }

    @Override public int getTeamMsgUnAckCount() { return teamUnAckCount; }

    @Override public Boolean isChecked() { return checked; }

    @Override public void setChecked(Boolean checked) { this.checked = checked; }

    @Override public boolean isThread() { return threadOption == null || threadOption.getThreadMsgIdClient().isEmpty(); }

    @Override public MsgThreadOption getThreadOption() { return threadOption; }

    @Override public void setThreadOption(IMMessage parent) { this.threadOption = parent == null ? null : new MsgThreadOption(parent); }

    @Override public boolean isDeleted() { return deleted; }

    @Override public String toString() { return "IMMessage{" + uuid + " " + msgType + " " + fromAccount + "->" + sessionId + " " + status + " '" + content + "'}"; }
}
