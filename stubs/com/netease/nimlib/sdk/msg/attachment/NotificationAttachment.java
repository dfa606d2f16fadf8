// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

/** A team event shown in the team's session (created, members changed, team updated, dismissed...). */
public class NotificationAttachment implements MsgAttachment {
    private NotificationType type = NotificationType.undefined;

    public NotificationAttachment() {}

    public NotificationAttachment(NotificationType type) { this.type = type; }

    public NotificationType getType() { return type; }

    @Override
    public String toJson(boolean send) {
        JSONObject o = new JSONObject();
        try {
            o.put("id", type.name());
            save(o);
        } catch (JSONException ignored) {
        }
        return o.toString();
    }

    protected void save(JSONObject o) throws JSONException {}

    public void fromJson(JSONObject o) {
        try {
            type = NotificationType.valueOf(o.optString("id", "undefined"));
        } catch (IllegalArgumentException e) {
            type = NotificationType.undefined;
        }
        load(o);
    }

    protected void load(JSONObject o) {}
}
