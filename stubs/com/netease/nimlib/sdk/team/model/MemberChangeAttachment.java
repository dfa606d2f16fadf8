// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MemberChangeAttachment extends NotificationAttachment {
    private ArrayList<String> targets = new ArrayList<>();

    public MemberChangeAttachment() {}

    public MemberChangeAttachment(NotificationType type, List<String> targets) {
        super(type);
        this.targets = new ArrayList<>(targets);
    }

    public ArrayList<String> getTargets() { return targets; }

    @Override
    protected void save(JSONObject o) throws JSONException {
        o.put("ids", new JSONArray(targets));
    }

    @Override
    protected void load(JSONObject o) {
        targets = new ArrayList<>();
        JSONArray a = o.optJSONArray("ids");
        for (int i = 0; a != null && i < a.length(); i++) targets.add(a.optString(i));
    }
}
