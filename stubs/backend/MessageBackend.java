// Stand-in for the message servers (ei-im-logic session groups, session infos and settings, team
// codes, call messages; the approval count of ei-organization-logic; ei-oauth's auth codes and
// PC-login codes). Keeps the signed-in user's session groups and settings; a change of the groups
// is told to the user's IM as a custom notification, as the server does.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MessageBackend {

    private static final Object LOCK = new Object();
    /** The server account that tells clients about changes. */
    public static final String SYSTEM_ACCOUNT = "sys_notice";

    private static int groupEnable = 1;
    private static int groupSeq = 0;
    private static final List<Map<String, Object>> groups = new ArrayList<>();
    private static final Map<String, Boolean> tops = new HashMap<>();
    private static final Map<String, Boolean> notDisturbs = new HashMap<>();
    private static boolean multiPush = true;
    private static int approveCount = 3;
    /** Team join codes: code → {team id, the member who made the code, team name, avatar}. */
    private static final Map<String, String[]> teamCodes = new HashMap<>();
    private static final List<Map<String, Object>> avCalls = new ArrayList<>();
    private static final Map<String, Boolean> pcLogins = new HashMap<>();

    static {
        reset();
    }

    private MessageBackend() {
    }

    /** Back to the built-in groups: the message box (1), "handle later" (2), personal chats (3); custom ones are 4. */
    public static void reset() {
        synchronized (LOCK) {
            groups.clear();
            groups.add(group("g-later", 2, "Handle later", "1", 1));
            groups.add(group("g-personal", 3, "Personal chats", "2", 0));
            groups.add(group("g-box", 1, "Message box", "99", 0));
            groupEnable = 1;
            tops.clear();
            notDisturbs.clear();
            teamCodes.clear();
            avCalls.clear();
            pcLogins.clear();
        }
    }

    private static Map<String, Object> group(String id, int type, String name, String order, int visible) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", id);
        g.put("groupType", type);
        g.put("name", name);
        g.put("orderNumber", order);
        g.put("visible", visible);
        g.put("sessionList", new ArrayList<Map<String, Object>>());
        return g;
    }

    /** The session groups as getAll answers them (for tests too). */
    public static Map<String, Object> sessionGroups() {
        synchronized (LOCK) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("timestamp", System.currentTimeMillis());
            m.put("groupEnable", groupEnable);
            m.put("groupList", LocalBackend.GSON.fromJson(LocalBackend.GSON.toJson(groups), List.class));
            m.put("customGroupLimit", 5);
            m.put("groupSessionLimit", 100);
            return m;
        }
    }

    /** The call messages the server was asked to send (for tests). */
    public static List<Map<String, Object>> avCalls() {
        synchronized (LOCK) {
            return new ArrayList<>(avCalls);
        }
    }

    /** Whether a session is set on top (for tests). */
    public static boolean isTop(String sessionId) {
        synchronized (LOCK) {
            return Boolean.TRUE.equals(tops.get(sessionId));
        }
    }

    /** Answer of a PC-login code: true confirmed, false refused, null none yet (for tests). */
    public static Boolean pcLogin(String qrcodeId) {
        synchronized (LOCK) {
            return pcLogins.get(qrcodeId);
        }
    }

    private static Map<String, Object> findGroup(String id) {
        for (Map<String, Object> g : groups) if (g.get("id").equals(id)) return g;
        throw new LocalBackend.Fail(1001, "no such group");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> sessions(Map<String, Object> g) {
        return (List<Map<String, Object>>) g.get("sessionList");
    }

    private static List<Map<String, Object>> sessionList(JsonObject body) {
        List<Map<String, Object>> out = new ArrayList<>();
        JsonElement list = body.get("sessionList");
        if (list == null || !list.isJsonArray()) return out;
        for (JsonElement e : list.getAsJsonArray()) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("sessionId", e.getAsJsonObject().get("sessionId").getAsString());
            s.put("sessionType", e.getAsJsonObject().get("sessionType").getAsInt());
            out.add(s);
        }
        return out;
    }

    /** Tells the signed-in user's IM that the groups changed. */
    private static void notifyGroups(int changeType) {
        String me = StandInIM.loggedInAccount();
        if (me == null) return;
        JsonObject o = new JsonObject();
        o.addProperty("type", "sessionGroup");
        o.addProperty("changeType", changeType);
        StandInIM.sendCustomNotification(SYSTEM_ACCOUNT, me, SessionTypeEnum.P2P, o.toString());
    }

    private static void checkName(String name, String exceptId) {
        if (name == null || name.trim().isEmpty()) throw new LocalBackend.Fail(1002, "group name is empty");
        for (Map<String, Object> g : groups) {
            if (name.equals(g.get("name")) && !g.get("id").equals(exceptId)) throw new LocalBackend.Fail(1003, "group name is taken");
        }
    }

    static void register() {
        LocalBackend.route("ei-im-logic/m/sessionGroup/getAll", req -> sessionGroups());
        LocalBackend.route("ei-im-logic/m/sessionGroup/getById", req -> {
            JsonArray ids = req.json().getAsJsonArray("idList");
            synchronized (LOCK) {
                Map<String, Object> m = sessionGroups();
                List<Object> picked = new ArrayList<>();
                for (JsonElement id : ids) picked.add(LocalBackend.GSON.fromJson(LocalBackend.GSON.toJson(findGroup(id.getAsString())), Map.class));
                m.put("groupList", picked);
                return m;
            }
        });
        LocalBackend.route("ei-im-logic/m/sessionGroup/add", req -> {
            JsonObject b = req.json();
            String id;
            synchronized (LOCK) {
                String name = b.get("name").getAsString();
                checkName(name, null);
                if (groups.stream().filter(g -> ((Integer) g.get("groupType")) == 4).count() >= 5)
                    throw new LocalBackend.Fail(1004, "too many groups");
                // a number, as the app's delete request carries the id as one
                id = String.valueOf(++groupSeq);
                Map<String, Object> g = group(id, 4, name, b.has("orderNumber") ? b.get("orderNumber").getAsString() : String.valueOf(groupSeq + 2),
                        b.has("visible") ? b.get("visible").getAsInt() : 1);
                sessions(g).addAll(sessionList(b));
                groups.add(g);
            }
            notifyGroups(1);
            Map<String, Object> r = new HashMap<>();
            r.put("id", id);
            return r;
        });
        LocalBackend.route("ei-im-logic/m/sessionGroup/updateNew", req -> {
            JsonObject b = req.json();
            synchronized (LOCK) {
                Map<String, Object> g = findGroup(b.get("id").getAsString());
                if (b.has("name") && ((Integer) g.get("groupType")) == 4) {
                    checkName(b.get("name").getAsString(), (String) g.get("id"));
                    g.put("name", b.get("name").getAsString());
                }
                if (b.has("visible")) g.put("visible", b.get("visible").getAsInt());
                if (b.has("sessionList")) {
                    sessions(g).clear();
                    sessions(g).addAll(sessionList(b));
                }
            }
            notifyGroups(2);
            return null;
        });
        LocalBackend.route("ei-im-logic/m/sessionGroup/delete", req -> {
            String id = req.str("id");
            synchronized (LOCK) {
                Map<String, Object> g = findGroup(id);
                if (((Integer) g.get("groupType")) != 4) throw new LocalBackend.Fail(1005, "built-in groups stay");
                groups.remove(g);
            }
            notifyGroups(3);
            Map<String, Object> r = new HashMap<>();
            r.put("id", id);
            return r;
        });
        LocalBackend.route("ei-im-logic/m/sessionGroup/sort", req -> {
            synchronized (LOCK) {
                for (JsonElement e : req.json().getAsJsonArray("groupList")) {
                    JsonObject o = e.getAsJsonObject();
                    findGroup(o.get("id").getAsString()).put("orderNumber", o.get("orderNumber").getAsString());
                }
            }
            notifyGroups(4);
            return null;
        });
        LocalBackend.route("ei-im-logic/m/sessionGroup/groupEnable", req -> {
            synchronized (LOCK) {
                groupEnable = req.json().get("groupEnable").getAsInt();
            }
            notifyGroups(0);
            return null;
        });
        LocalBackend.route("ei-im-logic/m/sessionGroup/addSession", req -> {
            JsonObject b = req.json();
            synchronized (LOCK) {
                Map<String, Object> g = findGroup(b.get("id").getAsString());
                for (Map<String, Object> s : sessionList(b)) {
                    if (sessions(g).stream().noneMatch(x -> x.get("sessionId").equals(s.get("sessionId")))) {
                        if (sessions(g).size() >= 100) throw new LocalBackend.Fail(1006, "the group is full");
                        sessions(g).add(s);
                    }
                }
            }
            notifyGroups(5);
            return null;
        });
        LocalBackend.route("ei-im-logic/m/sessionGroup/removeSession", req -> {
            JsonObject b = req.json();
            synchronized (LOCK) {
                Map<String, Object> g = findGroup(b.get("id").getAsString());
                for (Map<String, Object> s : sessionList(b)) sessions(g).removeIf(x -> x.get("sessionId").equals(s.get("sessionId")));
            }
            notifyGroups(6);
            return null;
        });
        LocalBackend.route("ei-im-logic/m/sessionInfo/list", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            JsonElement ids = req.json().get("imCodes");
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    Map<String, Object> info = ContactBackend.sessionInfo(id.getAsString());
                    if (info != null) out.add(info);
                }
            }
            return out;
        });
        LocalBackend.route("ei-im-logic/m/message/withdraw", req -> { // a manager's forced revoke, made through the IM server
            int code = StandInIM.serverRevoke(StandInIM.loggedInAccount(), req.str("messageIdClient"));
            if (code != ResponseCode.RES_SUCCESS) throw new LocalBackend.Fail(code, "the message can't be withdrawn");
            return null;
        });
        LocalBackend.route("ei-im-logic/m/sessionInfo/setTop", req -> {
            synchronized (LOCK) {
                tops.put(req.str("toSessionObject"), req.json().get("enable").getAsBoolean());
            }
            return null;
        });
        LocalBackend.route("ei-im-logic/m/sessionInfo/setNotDisturb", req -> {
            synchronized (LOCK) {
                notDisturbs.put(req.str("toSessionObject"), req.json().get("enable").getAsBoolean());
            }
            return null;
        });
        LocalBackend.route("ei-im-logic/m/sessionInfo/getMultiPushConfig", req -> {
            Map<String, Object> m = new HashMap<>();
            synchronized (LOCK) {
                m.put("multiPush", multiPush);
            }
            return m;
        });
        LocalBackend.route("ei-im-logic/m/sessionInfo/setMultiPushConfig", req -> {
            synchronized (LOCK) {
                multiPush = req.json().get("multiPush").getAsBoolean();
            }
            return null;
        });
        LocalBackend.route("ei-organization-logic/m/employee/getApproveCount", req -> {
            Map<String, Object> m = new HashMap<>();
            synchronized (LOCK) {
                m.put("num", approveCount);
            }
            m.put("updateTime", System.currentTimeMillis());
            return m;
        });
        LocalBackend.route("ei-im-logic/m/team/limitPeopleNumber", req -> {
            Map<String, Object> m = new HashMap<>();
            m.put("limitPeopleNumber", 200);
            return m;
        });
        LocalBackend.route("ei-im-logic/m/team/createTeamQrcode", req -> {
            String teamId = req.str("teamImId");
            String code = "ei-team:" + UUID.randomUUID();
            String name = teamId;
            String avatar = "";
            for (Map<String, Object> t : ContactBackend.teams(null, null)) {
                if (teamId.equals(t.get("teamImId"))) {
                    name = (String) t.get("teamName");
                    avatar = (String) t.get("avatar");
                }
            }
            synchronized (LOCK) {
                teamCodes.put(code, new String[]{teamId, StandInIM.loggedInAccount(), name, avatar});
            }
            Map<String, Object> m = new HashMap<>();
            m.put("qrcode", code);
            m.put("expireTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
            return m;
        });
        LocalBackend.route("ei-im-logic/m/team/scanTeamQrcode", req -> teamOfCode(req.str("data"), false));
        LocalBackend.route("ei-im-logic/m/team/joinTeam", req -> teamOfCode(req.str("data"), true));
        LocalBackend.route("ei-im-logic/m/message/startAVChat", req -> {
            synchronized (LOCK) {
                avCalls.add(LocalBackend.GSON.fromJson(req.json(), Map.class));
            }
            Map<String, Object> m = new HashMap<>();
            m.put("unregister", new ArrayList<>());
            return m;
        });
        GiftBackend.register();
        ServiceMenuBackend.register();
        LocalBackend.route("ei-oauth/authorizationCode/create", req -> UUID.randomUUID().toString().replace("-", ""));
        LocalBackend.route("ei-oauth/qrcode/confirmLogin", req -> {
            synchronized (LOCK) {
                pcLogins.put(req.str("qrcodeId"), req.json().get("confirm").getAsBoolean());
            }
            return null;
        });
    }

    /** The team a join code names; with [join] its maker adds the signed-in user to it. */
    private static Map<String, Object> teamOfCode(String code, boolean join) {
        String[] t;
        synchronized (LOCK) {
            t = teamCodes.get(code);
        }
        if (t == null) throw new LocalBackend.Fail(2001, "the team code is not valid");
        String me = StandInIM.loggedInAccount();
        boolean member = false;
        for (Map<String, Object> mine : ContactBackend.teams(null, null)) {
            if (t[0].equals(mine.get("teamImId"))) member = true;
        }
        if (join && !member && me != null) {
            int code2 = StandInIM.addTeamMembers(t[1], t[0], java.util.Collections.singletonList(me));
            if (code2 != 200) throw new LocalBackend.Fail(2002, "could not join the team (" + code2 + ")");
            member = true;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("teamId", t[0]);
        m.put("teamName", t[2]);
        m.put("avatar", t[3]);
        m.put("isMember", member);
        return m;
    }
}
