// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.robot.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotAttachment implements MsgAttachment {
    private boolean robotSend;
    private String fromRobotAccount;
    private String request;
    private String response;

    public RobotAttachment() {}

    public RobotAttachment(String fromRobotAccount, boolean robotSend, String request, String response) {
        this.fromRobotAccount = fromRobotAccount;
        this.robotSend = robotSend;
        this.request = request;
        this.response = response;
    }

    public boolean isRobotSend() { return robotSend; }

    public String getFromRobotAccount() { return fromRobotAccount; }

    public String getRequest() { return request; }

    public String getResponse() { return response; }

    @Override
    public String toJson(boolean send) {
        JSONObject o = new JSONObject();
        try {
            o.put("robotAccid", fromRobotAccount);
            o.put("clientRobotSend", robotSend);
            o.put("param", request);
            o.put("robotMsg", response);
        } catch (JSONException ignored) {
        }
        return o.toString();
    }

    public void fromJson(JSONObject o) {
        fromRobotAccount = o.optString("robotAccid", null);
        robotSend = o.optBoolean("clientRobotSend");
        request = o.optString("param", null);
        response = o.optString("robotMsg", null);
    }
}
