// Stand-in for the team points of the message servers (ei-im-logic/m/point/*): keeps each team's
// pointed messages (who pointed, the message's ids, sender and time), newest first; a cancelled point
// stays as deleted for the changed-list query, which answers what changed after a time. The team's newest
// point goes to the IM's team as its server extension's "point", which the team chat's banner reads.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PointBackend {

    private static final Map<String, List<Map<String, Object>>> POINTS = new HashMap<>();
    private static long lastTime;

    private PointBackend() {
    }

    /** No points in any team. */
    public static void reset() {
        synchronized (POINTS) {
            POINTS.clear();
        }
    }

    static void register() {
        LocalBackend.route("ei-im-logic/m/point/set", req -> {
            JsonObject b = req.json();
            synchronized (POINTS) {
                List<Map<String, Object>> team = team(b.get("teamImId").getAsString());
                String clientId = b.get("messageIdClient").getAsString();
                team.removeIf(p -> clientId.equals(p.get("messageIdClient")));
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("createImCode", SignInBackend.IM_CODE);
                p.put("deleted", 0);
                p.put("messageFrom", b.get("messageFrom").getAsString());
                p.put("messageIdClient", clientId);
                p.put("messageIdServer", b.get("messageIdServer").getAsLong());
                p.put("messageTime", b.get("messageTime").getAsLong());
                p.put("updateTime", now());
                team.add(0, p);
                toTeamExtension(b.get("teamImId").getAsString(), team);
            }
            return null;
        });
        LocalBackend.route("ei-im-logic/m/point/cancel", req -> {
            JsonObject b = req.json();
            synchronized (POINTS) {
                List<Map<String, Object>> team = team(b.get("teamImId").getAsString());
                String clientId = b.get("messageIdClient").getAsString();
                for (Map<String, Object> p : team) {
                    if (clientId.equals(p.get("messageIdClient")) && (int) p.get("deleted") == 0) {
                        p.put("deleted", 1);
                        p.put("updateTime", now());
                        team.remove(p);
                        team.add(0, p);
                        break;
                    }
                }
                toTeamExtension(b.get("teamImId").getAsString(), team);
            }
            return null;
        });
        LocalBackend.route("ei-im-logic/m/point/list", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (POINTS) {
                for (Map<String, Object> p : team(req.str("teamImId"))) if ((int) p.get("deleted") == 0) out.add(p);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pointList", out);
            return data;
        });
        LocalBackend.route("ei-im-logic/m/point/changedList", req -> {
            long after = req.json().get("updateTime").getAsLong();
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (POINTS) {
                for (Map<String, Object> p : team(req.str("teamImId"))) if ((long) p.get("updateTime") > after) out.add(p);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pointChangedList", out);
            return data;
        });
    }

    /** Writes the team's newest point (none once all are cancelled) to the IM team's server extension, keeping its other keys. */
    private static void toTeamExtension(String teamId, List<Map<String, Object>> points) {
        Team t = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        if (t == null) return;
        String ext = t.getExtServer();
        JsonObject o = ext == null || ext.isEmpty() ? new JsonObject() : JsonParser.parseString(ext).getAsJsonObject();
        o.remove("point");
        for (Map<String, Object> p : points) {
            if ((int) p.get("deleted") != 0) continue;
            JsonObject point = new JsonObject();
            point.addProperty("sId", (long) p.get("messageIdServer"));
            point.addProperty("cId", (String) p.get("messageIdClient"));
            point.addProperty("msgFrom", (String) p.get("messageFrom"));
            point.addProperty("msgTime", (long) p.get("messageTime"));
            point.addProperty("time", (long) p.get("updateTime"));
            point.addProperty("imCode", (String) p.get("createImCode"));
            o.add("point", point);
            break;
        }
        StandInIM.setTeamServerExtension(teamId, o.toString());
    }

    private static List<Map<String, Object>> team(String teamId) {
        return POINTS.computeIfAbsent(teamId, k -> new ArrayList<>());
    }

    /** Strictly increasing, so a change is never missed by a query at the same millisecond. */
    private static long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }
}
