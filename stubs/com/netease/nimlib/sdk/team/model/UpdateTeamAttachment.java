// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpdateTeamAttachment extends NotificationAttachment {
    private Map<TeamFieldEnum, Object> updatedFields = new HashMap<>();

    public UpdateTeamAttachment() {}

    public UpdateTeamAttachment(Map<TeamFieldEnum, Object> updatedFields) {
        super(NotificationType.UpdateTeam);
        this.updatedFields = new HashMap<>(updatedFields);
    }

    public Map<TeamFieldEnum, Object> getUpdatedFields() { return updatedFields; }

    @Override
    protected void save(JSONObject o) throws JSONException {
        JSONObject f = new JSONObject();
        for (Map.Entry<TeamFieldEnum, Object> e : updatedFields.entrySet()) {
            Object v = e.getValue();
            f.put(e.getKey().name(), v instanceof Enum ? ((Enum<?>) v).name() : v);
        }
        o.put("fields", f);
    }

    @Override
    protected void load(JSONObject o) {
        updatedFields = new HashMap<>();
        JSONObject f = o.optJSONObject("fields");
        if (f == null) return;
        for (Iterator<String> it = f.keys(); it.hasNext(); ) {
            String k = it.next();
            try {
                updatedFields.put(TeamFieldEnum.valueOf(k), f.opt(k));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
