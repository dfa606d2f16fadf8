/*
 * Carries the details of a newly created audio or video call as a custom message payload: the
 * sender, call type, session, the list of receiving accounts and a text content. Callers fill it
 * through the setters. packData writes each field under its own JSON key and parseData reads the
 * same keys back, so the key constants define the payload in both directions.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.List;

public class AVCallCreateAttachment extends CustomAttachment {
    private static final String CALL_TYPE = "callType";//1为音频，2为视频语音
    private static final String SEND_ID = "sendId";
    private static final String SESSION_ID = "sessionId";
    private static final String RECEIVE_ID = "receiveId";
    private static final String CONTENT = "content";
    public static final int AUDIO_CALL_TYPE = 1;
    public static final int VIDEO_CALL_TYPE = 2;


    private String sendId;
    private int callType;
    private String sessionId;
    private List<String> receiveId;
    private String content;

    public AVCallCreateAttachment() {
        super(45);
    }

    public int getCallType() {
        return callType;
    }

    public String getContent() {
        return content;
    }

    public List<String> getReceiveIds() {
        return receiveId;
    }

    public String getSendId() {
        return sendId;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(SEND_ID, sendId);
        data.put(CALL_TYPE, callType);
        data.put(SESSION_ID, sessionId);
        data.put(RECEIVE_ID,receiveId);
        data.put(CONTENT, content);
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing key comes back as null for the strings and as 0 for callType, because
        // getIntValue falls back to zero.
        this.sendId = data.getString(SEND_ID);
        this.callType = data.getIntValue(CALL_TYPE);
        this.sessionId = data.getString(SESSION_ID);
        // The stored receiver value is printed to JSON text and parsed again as strings, which
        // turns a generic JSON array into a typed List<String>.
        this.receiveId = JSON.parseArray(JSON.toJSONString(data.get(RECEIVE_ID)),String.class);
        this.content = data.getString(CONTENT);
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up in the
     * next packData.
     */
    public void setReceiveIds(List<String> receiveId) {
        this.receiveId = receiveId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
