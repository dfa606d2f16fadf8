// Stand-in for the workbench and meeting servers (ei-serve-management-logic workbench apps and their web pages, the meeting host
// /mobile/meeting/*, the call dispatch getXstreamIp, the customer-service temp token): real in-memory state,
// a created meeting is listed, an edited one changes, a deleted one is gone, one that goes live has its room on the
// live room stand-in (LiveBackend), the signed-in user its room user. Starts the call signalling
// stand-in (lightning.LightningServer) beside it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class WorkbenchBackend {

    /** Meeting states as the meeting list sends them: not started, going, over. */
    public static final int NOT_START = 0, GOING = 1, OVER = 2;

    private static final Map<String, JsonObject> MEETINGS = new LinkedHashMap<>();
    private static final List<JsonObject> APPS = new ArrayList<>();
    private static final List<Long> FREQUENT = new ArrayList<>();
    private static final List<JsonObject> LOGS = new ArrayList<>();
    private static final AtomicLong IDS = new AtomicLong(1000);

    private WorkbenchBackend() {
    }

    static void register() {
        lightning.LightningServer.start();
        seedApps();
        // each web app's link: a plain page of the app (its name, what it is for)
        for (JsonObject a : APPS) {
            String link = a.get("linkAddress").getAsString(), base = "http://localhost:" + LocalBackend.PORT + "/";
            if (link.startsWith(base)) LocalBackend.raw(link.substring(base.length()),
                    req -> MeBackend.page(a.get("name").getAsString(), "<p>" + a.get("description").getAsString() + "</p>"));
        }

        // The call dispatch answers the media server address as the envelope's data.
        LocalBackend.route("getXstreamIp", req -> "localhost");

        LocalBackend.route("ei-serve-management-logic/m/workbench/getApplicationList", req -> applicationList());
        LocalBackend.route("ei-serve-management-logic/m/workbench/postApplication", req -> {
            long number = req.json().get("number").getAsLong();
            synchronized (FREQUENT) {
                FREQUENT.remove(number);
                FREQUENT.add(0, number);
            }
            return null;
        });

        LocalBackend.route("mobile/meeting/list.json", WorkbenchBackend::list);
        LocalBackend.route("mobile/meeting/create.json", req -> save(null, req.json()));
        LocalBackend.route("mobile/meeting/edit.json", req -> {
            String id = req.json().get("id").getAsString();
            if (!MEETINGS.containsKey(id)) throw new LocalBackend.Fail(404, "会议不存在");
            return save(id, req.json());
        });
        LocalBackend.route("mobile/meeting/delete.json", req -> {
            if (MEETINGS.remove(req.json().get("id").getAsString()) == null) {
                throw new LocalBackend.Fail(404, "会议不存在");
            }
            return null;
        });
        LocalBackend.route("mobile/meeting/info.json", req -> meeting(req.json().get("id").getAsString()));
        LocalBackend.route("mobile/meeting/searchUser.json", WorkbenchBackend::searchUser);
        LocalBackend.route("mobile/meeting/signature/qrcode.json", req -> {
            JsonObject m = meeting(req.str("id"));
            return "http://localhost:" + LocalBackend.PORT + "/mobile/meeting/signature?id=" + m.get("id").getAsString();
        });
        LocalBackend.route("mobile/meeting/playback/info.json", req -> {
            JsonObject m = meeting(req.json().get("id").getAsString());
            if (status(m) != OVER) throw new LocalBackend.Fail(1, "会议尚未结束，暂无回放");
            JsonObject p = new JsonObject();
            p.addProperty("id", m.get("id").getAsString());
            p.addProperty("roomId", m.get("roomId").getAsString());
            p.addProperty("partnerId", m.get("partnerId").getAsString());
            p.addProperty("sign", m.get("sign").getAsString());
            p.addProperty("userRole", "0");
            p.addProperty("userNumber", account(req.json())[0]);
            p.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.addProperty("expiresIn", "86400");
            p.addProperty("isEncrypted", "0");
            p.addProperty("videoType", m.get("videoType").getAsInt());
            return p;
        });
        LocalBackend.route("mobile/addMeetingLog.do", req -> {
            synchronized (LOGS) {
                LOGS.add(req.json());
            }
            return null;
        });
        LocalBackend.route("ei-oauth/oa/retrieveTempToken", req -> {
            JsonObject body = req.json();
            return "temp-" + body.get("appType").getAsString() + "-" + body.get("number").getAsString() + "-" + IDS.incrementAndGet();
        });
    }

    /** The meetings the stand-in holds now (tests read what the app created). */
    public static synchronized List<JsonObject> meetings() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : MEETINGS.values()) out.add(withState(m));
        return out;
    }

    private static void seedApps() {
        synchronized (APPS) {
            if (!APPS.isEmpty()) return;
            APPS.add(app(1, "视频会议", "会议预约与进入", "ixtavanei://workbench/meeting", 1));
            APPS.get(0).addProperty("appCode", "huiyi");
            APPS.add(app(2, "会议回放", "已结束会议的回放", "ixtavanei://workbench/meeting?tab=2", 1));
            APPS.get(1).addProperty("appCode", "huiyi");
            APPS.add(app(3, "审批", "请假、报销审批", "http://localhost:" + LocalBackend.PORT + "/h5/approve", 2));
            APPS.add(app(4, "客服", "联系客服", "http://localhost:" + LocalBackend.PORT + "/h5/service", 2));
            FREQUENT.add(1L);
        }
    }

    private static JsonObject app(long number, String name, String description, String link, long group) {
        JsonObject a = new JsonObject();
        a.addProperty("number", number);
        a.addProperty("name", name);
        a.addProperty("description", description);
        a.addProperty("appAddress", link);
        a.addProperty("linkAddress", link);
        a.addProperty("avatar", "");
        a.addProperty("groupNumber", group);
        a.addProperty("platform", 1);
        a.addProperty("openMode", link.startsWith("http") ? 1 : 0);
        a.addProperty("requestId", 0);
        a.addProperty("appCode", "app" + number);
        return a;
    }

    private static JsonObject applicationList() {
        JsonObject data = new JsonObject();
        JsonArray frequent = new JsonArray();
        JsonArray groups = new JsonArray();
        synchronized (APPS) {
            synchronized (FREQUENT) {
                for (Long n : FREQUENT) {
                    for (JsonObject a : APPS) if (a.get("number").getAsLong() == n) frequent.add(a);
                }
            }
            String[] names = {"办公协作", "常用工具"};
            for (int g = 1; g <= names.length; g++) {
                JsonObject group = new JsonObject();
                group.addProperty("name", names[g - 1]);
                group.addProperty("number", g);
                JsonArray apps = new JsonArray();
                for (JsonObject a : APPS) if (a.get("groupNumber").getAsLong() == g) apps.add(a);
                group.add("publicApplicationList", apps);
                groups.add(group);
            }
        }
        data.add("frequentApplicationList", frequent);
        data.add("applicationGroupList", groups);
        return data;
    }

    /** Duration code of the meeting form: 1 is 30 minutes, 2 to 5 are code - 1 hours, 6 is 6 hours, 7 is 8 hours. */
    static long durationMillis(int hours) {
        long hour = 60 * 60 * 1000L;
        if (hours <= 1) return hour / 2;
        if (hours <= 5) return (hours - 1) * hour;
        return hours == 6 ? 6 * hour : 8 * hour;
    }

    private static synchronized JsonObject save(String id, JsonObject body) {
        if (!body.has("subject") || body.get("subject").getAsString().trim().isEmpty()) {
            throw new LocalBackend.Fail(1, "请填写会议主题");
        }
        JsonObject m = id == null ? new JsonObject() : MEETINGS.get(id);
        if (id == null) {
            id = String.valueOf(IDS.incrementAndGet());
            m.addProperty("id", id);
            m.addProperty("roomId", String.valueOf(20000000L + IDS.incrementAndGet()));
            m.addProperty("partnerId", "32702");
            m.addProperty("sign", Integer.toHexString(id.hashCode()) + "sign");
            m.addProperty("originatorId", 1);
            m.addProperty("isOriginator", 1);
            m.addProperty("userRole", 1);
            m.addProperty("videoType", 0);
            m.addProperty("qrCodeDownloadable", 1);
            m.addProperty("hasPlayback", true);
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            // the form sends its joiners as JSON text; info.json answers them as the array it is
            JsonElement v = "attendList".equals(e.getKey()) && e.getValue().isJsonPrimitive()
                    ? JsonParser.parseString(e.getValue().getAsString()) : e.getValue();
            if (!"authToken".equals(e.getKey())) m.add(e.getKey(), v);
        }
        long begin = Long.parseLong(m.get("beginTime").getAsString());
        int hours = m.has("hours") ? m.get("hours").getAsInt() : 1;
        m.addProperty("endTime", String.valueOf(begin + durationMillis(hours)));
        m.addProperty("userAvatar", "");
        MEETINGS.put(id, m);
        return withState(m);
    }

    private static synchronized JsonObject meeting(String id) {
        JsonObject m = id == null ? null : MEETINGS.get(id);
        if (m == null) throw new LocalBackend.Fail(404, "会议不存在");
        return withState(m);
    }

    private static int status(JsonObject m) {
        long now = System.currentTimeMillis();
        long begin = Long.parseLong(m.get("beginTime").getAsString());
        long end = Long.parseLong(m.get("endTime").getAsString());
        return now < begin ? NOT_START : now < end ? GOING : OVER;
    }

    private static JsonObject withState(JsonObject m) {
        JsonObject o = m.deepCopy();
        int status = status(m);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        o.addProperty("status", status);
        o.addProperty("isAllowJoin", status == GOING);
        o.addProperty("beginTimeStr", f.format(new Date(Long.parseLong(m.get("beginTime").getAsString()))));
        o.addProperty("endTimeStr", f.format(new Date(Long.parseLong(m.get("endTime").getAsString()))));
        // a meeting that goes live has its room on the room stand-in
        long roomId = Long.parseLong(m.get("roomId").getAsString());
        if (status == GOING && !LiveBackend.ROOMS.containsKey(roomId)) {
            LiveBackend.openRoom(roomId, m.get("sign").getAsString(), m.get("subject").getAsString());
        }
        return o;
    }

    /** The account a request's token signed in: the sign-in's own, or a colleague's "token-" + imCode. */
    private static String[] account(JsonObject body) {
        String token = body.has("authToken") ? body.get("authToken").getAsString().replace("Bearer ", "") : "";
        String[] p = token.startsWith("token-") ? ContactBackend.person(token.substring("token-".length())) : null;
        return p != null ? p : ContactBackend.person(SignInBackend.IM_CODE);
    }

    private static synchronized JsonObject list(LocalBackend.Request req) {
        JsonObject body = req.json();
        List<Integer> states = new ArrayList<>();
        if (body.has("status")) for (JsonElement s : body.getAsJsonArray("status")) states.add(s.getAsInt());
        String keyword = body.has("keyword") && !body.get("keyword").isJsonNull() ? body.get("keyword").getAsString() : "";
        long from = body.has("beginTime") ? body.get("beginTime").getAsLong() : 0;
        long to = body.has("endTime") ? body.get("endTime").getAsLong() : 0;
        JsonObject page = body.has("pageDto") ? body.getAsJsonObject("pageDto") : new JsonObject();
        int pageNum = page.has("pageNum") ? Math.max(1, page.get("pageNum").getAsInt()) : 1;
        int pageSize = page.has("pageSize") ? Math.max(1, page.get("pageSize").getAsInt()) : 10;

        List<JsonObject> found = new ArrayList<>();
        String[] user = account(body);
        for (JsonObject m : MEETINGS.values()) {
            JsonObject o = withState(m);
            // the room user is who asks
            o.addProperty("userName", user[2]);
            o.addProperty("userNumber", Integer.parseInt(user[0]));
            long begin = Long.parseLong(m.get("beginTime").getAsString());
            if (!states.isEmpty() && !states.contains(o.get("status").getAsInt())) continue;
            if (!keyword.isEmpty() && !m.get("subject").getAsString().contains(keyword)) continue;
            if (from > 0 && begin < from) continue;
            if (to > 0 && begin > to) continue;
            found.add(o);
        }
        found.sort(Comparator.comparingLong(o -> Long.parseLong(o.get("beginTime").getAsString())));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(found.size(), pageNum * pageSize); i++) list.add(found.get(i));
        JsonObject pageDto = new JsonObject();
        pageDto.addProperty("count", found.size());
        pageDto.addProperty("pageNum", pageNum);
        pageDto.addProperty("pageSize", pageSize);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("pageDto", pageDto);
        return data;
    }

    private static JsonArray searchUser(LocalBackend.Request req) {
        String keyword = req.json().has("keyword") ? req.json().get("keyword").getAsString() : "";
        String[][] people = {{"zhangsan", "张三", "研发部"}, {"lisi", "李四", "产品部"}, {"wangwu", "王五", "研发部"}, {"zhaoliu", "赵六", "人事部"}};
        JsonArray out = new JsonArray();
        for (String[] p : people) {
            if (!keyword.isEmpty() && !p[1].contains(keyword) && !p[0].contains(keyword) && !p[2].contains(keyword)) continue;
            JsonObject u = new JsonObject();
            u.addProperty("name", p[0]);
            u.addProperty("showName", p[1]);
            u.addProperty("department", p[2]);
            u.addProperty("type", 1);
            out.add(u);
        }
        return out;
    }
}
