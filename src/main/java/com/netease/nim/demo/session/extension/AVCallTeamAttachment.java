/*
 * Carries the same six call fields as AVCallP2PAttachment: the inviting account, the receiver, a
 * reason code, the call type, the call time and the session. It uses identical JSON keys, so a
 * payload packed by either class parses into the other's fields. It differs only in the code
 * passed to the superclass and in its toString label. Build it with the six-argument constructor
 * or with the setters, then packData and parseData map the fields to and from JSON.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
public class AVCallTeamAttachment extends CustomAttachment {
    private static final String AV_INVITE_ACCOUNT = "AVInviteAccount";
    private static final String RECEIVE_ID = "receiveId";
    private static final String REASON_CODE = "reasonCode";
    private static final String CALL_TYPE = "callType";
    private static final String CALL_TIME = "time";
    private static final String SESSION_ID = "sessionId";
    private String inviteAccount;//邀请方的云信账号
    private String receiveId;
    private int reasonCode;
    private int callType;
    private long callTime;
    private String sessionId;

    /**
     * Leaves every field at its default, null or 0, until parseData or the setters fill it.
     */
    public AVCallTeamAttachment() {
        super(47);
    }

    public AVCallTeamAttachment(String inviteAccount, String receiveId, int reasonCode, int callType,
                                long callTime, String sessionId) {
        super(47);
        this.inviteAccount = inviteAccount;
        this.receiveId = receiveId;
        this.reasonCode = reasonCode;
        this.callType = callType;
        this.callTime = callTime;
        this.sessionId = sessionId;
    }

    public long getCallTime() {
        return callTime;
    }

    public int getCallType() {
        return callType;
    }

    public String getInviteAccount() {
        return inviteAccount;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(AV_INVITE_ACCOUNT, inviteAccount);
        data.put(RECEIVE_ID, receiveId);
        data.put(REASON_CODE, reasonCode);
        data.put(CALL_TYPE, callType);
        // The call time is stored under "time" and not "callTime", so readers of this payload must
        // use that key.
        data.put(CALL_TIME, callTime);
        data.put(SESSION_ID, sessionId);
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // An absent string key yields null and an absent numeric key yields 0, because getIntValue
        // and getLongValue fall back to zero; for example, a payload without "time" parses to
        // callTime 0.
        this.inviteAccount = data.getString(AV_INVITE_ACCOUNT);
        this.receiveId = data.getString(RECEIVE_ID);
        this.reasonCode = data.getIntValue(REASON_CODE);
        this.callType = data.getIntValue(CALL_TYPE);
        this.callTime = data.getLongValue(CALL_TIME);
        this.sessionId = data.getString(SESSION_ID);
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setInviteAccount(String inviteAccount) {
        this.inviteAccount = inviteAccount;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "AVCallTeamAttachment{" +
                "inviteAccount='" + inviteAccount + '\'' +
                ", receiveId='" + receiveId + '\'' +
                ", reasonCode=" + reasonCode +
                ", callType=" + callType +
                ", callTime=" + callTime +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
