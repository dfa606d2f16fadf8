// Stand-in for the organisation, search and service-account servers (ei-organization-logic,
// ei-serve-management-logic, the team list of ei-im-logic): the company's departments and people,
// the service and system accounts, each user's frequent contacts, and search over all of them.
// Teams and chat records are what the in-memory IM holds (the same world as the IM server).
package backend;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Answers the organisation, search and account routes that register() binds on LocalBackend, so
 * none of them exist until register() has run. Departments, people, service accounts and system
 * accounts come from fixed tables. The frequent contacts are held in an insertion-ordered set
 * guarded by LOCK, which starts with "10002". Team lists and chat-record searches are read from
 * the IM SDK's TeamService and MsgService through blocking queries. sessionRecords waits at most 5
 * s for the message search before grouping its hits by session. sessionMessage then pages one
 * session's matches by lastTime and size.
 */
public final class ContactBackend {

    private static final Object LOCK = new Object();

    /** Departments: number, name, parent number ("" = the top). */
    private static final String[][] DEPARTMENTS = {
            {"D1", "Ixtavan", ""},
            {"D11", "Engineering", "D1"},
            {"D111", "Mobile", "D11"},
            {"D12", "Design", "D1"},
            {"D13", "Finance", "D1"},
    };

    /** People (the one list the stand-ins share): displayNumber, imCode, name, department number, position, mobile. */
    static final String[][] PEOPLE = {
            {SignInBackend.DISPLAY_NUMBER, SignInBackend.IM_CODE, SignInBackend.NAME, "D11", "Engineer", SignInBackend.MOBILE},
            {"10002", "ei10002", "Chen Mo", "D12", "Designer", "13800000002"},
            {"10003", "ei10003", "Zhou Yu", "D13", "Accountant", "13800000003"},
            {"10004", "ei10004", "Wang Fang", "D111", "Android Engineer", "13800000004"},
            {"10005", "ei10005", "Li Lei", "D111", "iOS Engineer", "13800000005"},
            {"10006", "ei10006", "Han Mei", "D12", "Designer", "13800000006"},
            {"10007", "ei10007", "Zhao Qiang", "D11", "Architect", "13800000007"},
    };

    /** Service accounts: imCode, number, name. */
    private static final String[][] SERVICES = {
            {"svc_hr", "S001", "HR Assistant"},
            {"svc_it", "S002", "IT Helpdesk"},
    };

    /** System accounts: imCode, number, name. */
    private static final String[][] SYSTEMS = {
            {"sys_notice", "N001", "System Notice"},
            {"sys_approve", "N002", "Approvals"},
    };

    /** The frequent contacts (displayNumbers), in the order they were marked. */
    private static final Set<String> frequenters = new LinkedHashSet<>(Collections.singletonList("10002"));

    private ContactBackend() {
    }

    /** Marks (status 1) or unmarks a colleague (displayNumber or imCode) as a frequent contact. */
    public static void setFrequenter(String target, int status) {
        String[] p = person(target);
        if (p == null) return;
        synchronized (LOCK) {
            if (status == 1) frequenters.add(p[0]);
            else frequenters.remove(p[0]);
        }
    }

    /** The frequent contacts' displayNumbers (for tests). */
    public static List<String> frequenters() {
        synchronized (LOCK) {
            return new ArrayList<>(frequenters);
        }
    }

    public static String[] person(String key) {
        for (String[] p : PEOPLE) if (p[0].equals(key) || p[1].equals(key)) return p;
        return null;
    }

    /** A colleague's name from the people list, or a team robot's (the key itself for one neither holds). */
    public static String nameOf(String key) {
        String[] p = person(key), r = TeamBackend.robot(key);
        return p != null ? p[2] : r != null ? r[2] : key;
    }

    static String[] department(String number) {
        for (String[] d : DEPARTMENTS) if (d[0].equals(number)) return d;
        return null;
    }

    static String pathName(String number) {
        String[] d = department(number);
        if (d == null) return "";
        String parent = pathName(d[2]);
        return parent.isEmpty() ? d[1] : parent + "/" + d[1];
    }

    static Map<String, Object> employee(String[] p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("displayNumber", p[0]);
        m.put("imCode", p[1]);
        m.put("name", p[2]);
        m.put("namePinyin", p[2].toLowerCase(Locale.ROOT));
        m.put("domain", p[2].toLowerCase(Locale.ROOT).replace(' ', '.'));
        m.put("department", department(p[3])[1]);
        m.put("departmentPathName", pathName(p[3]));
        m.put("position", p[4]);
        m.put("avatar", "");
        m.put("avatarThumb", "");
        m.put("hrStatus", "A");
        m.put("signature", "");
        m.put("memberType", "1");
        m.put("medals", new ArrayList<>());
        return m;
    }

    /** Who stands behind an IM account, as the session-info list answers it; null if nobody. */
    static Map<String, Object> sessionInfo(String imCode) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("imCode", imCode);
        m.put("activated", true);
        String[] p = person(imCode);
        if (p != null) {
            m.put("name", p[2]);
            m.put("name_bj", p[2]);
            m.put("avatar", "");
            m.put("displayNumber", p[0]);
            m.put("departmentPathName", pathName(p[3]));
            m.put("hrStatus", "A");
            m.put("domain", p[2].toLowerCase(Locale.ROOT).replace(' ', '.'));
            m.put("medals", new ArrayList<>());
            m.put("sessionType", 1);
            return m;
        }
        for (String[] s : SERVICES) {
            if (s[0].equals(imCode)) {
                m.put("name", s[2]);
                m.put("displayNumber", s[1]);
                m.put("description", s[2] + " answers questions about " + s[2].split(" ")[0] + ".");
                m.put("sessionType", 2);
                return m;
            }
        }
        for (String[] s : SYSTEMS) {
            if (s[0].equals(imCode)) {
                m.put("name", s[2]);
                m.put("displayNumber", s[1]);
                m.put("sessionType", 3);
                return m;
            }
        }
        String[] robot = TeamBackend.robot(imCode);
        return robot == null ? null : TeamBackend.robotSessionInfo(robot);
    }

    private static Map<String, Object> service(String[] s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("serviceImCode", s[0]);
        m.put("serviceNumber", s[1]);
        m.put("serviceName", s[2]);
        m.put("avatar", "");
        m.put("updateTime", "");
        return m;
    }

    private static Map<String, Object> system(String[] s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("imCode", s[0]);
        m.put("systemNumber", s[1]);
        m.put("systemName", s[2]);
        m.put("avatar", "");
        m.put("systemStatus", 1);
        return m;
    }

    private static boolean matches(String q, String... fields) {
        String lq = q.toLowerCase(Locale.ROOT);
        for (String f : fields) if (f != null && f.toLowerCase(Locale.ROOT).contains(lq)) return true;
        return false;
    }

    static List<Map<String, Object>> searchPeople(String q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] p : PEOPLE) {
            if (!matches(q, p[0], p[2], p[4])) continue;
            Map<String, Object> m = employee(p);
            // which field the hit came from: 1 the name, 3 the staff number
            m.put("searchField", matches(q, p[0]) ? 3 : 1);
            out.add(m);
        }
        return out;
    }

    static List<Map<String, Object>> searchServices(String q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] s : SERVICES) if (matches(q, s[1], s[2])) out.add(service(s));
        return out;
    }

    static List<Map<String, Object>> searchSystems(String q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] s : SYSTEMS) if (matches(q, s[1], s[2])) out.add(system(s));
        return out;
    }

    /** The teams of the signed-in IM account, as the team list answers them. */
    static List<Map<String, Object>> teams(String q, Boolean managed) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Team> list = NIMClient.getService(TeamService.class).queryTeamListBlock();
        if (list == null) return out;
        String me = SignInBackend.IM_CODE;
        for (Team t : list) {
            if (!t.isMyTeam()) continue;
            if (q != null && !matches(q, t.getName())) continue;
            if (managed != null) {
                TeamMember member = NIMClient.getService(TeamService.class).queryTeamMemberBlock(t.getId(), me);
                boolean manages = member != null && (member.getType() == TeamMemberType.Owner || member.getType() == TeamMemberType.Manager);
                if (manages != managed) continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("teamImId", t.getId());
            m.put("teamId", t.getId());
            m.put("teamName", t.getName());
            m.put("name", t.getName());
            m.put("avatar", t.getIcon() == null ? "" : t.getIcon());
            m.put("validMemberNumber", t.getMemberCount());
            m.put("count", t.getMemberCount());
            out.add(m);
        }
        return out;
    }

    /** The chat records holding [q], one entry per session, from the IM's messages. */
    static List<Map<String, Object>> sessionRecords(String q, boolean accounts) {
        final List<MsgIndexRecord> hits = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        NIMClient.getService(MsgService.class).searchAllSession(q, 0).setCallback(new RequestCallbackWrapper<List<MsgIndexRecord>>() {
            @Override
            public void onResult(int code, List<MsgIndexRecord> result, Throwable exception) {
                if (result != null) hits.addAll(result);
                latch.countDown();
            }
        });
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        Map<String, Map<String, Object>> bySession = new LinkedHashMap<>();
        Map<String, List<Map<String, Object>>> messages = new HashMap<>();
        for (MsgIndexRecord r : hits) {
            Map<String, Object> info = r.getSessionType() == SessionTypeEnum.P2P ? sessionInfo(r.getSessionId()) : null;
            boolean account = info != null && ((Integer) info.get("sessionType")) > 1;
            if (account != accounts) continue;
            String key = r.getSessionId();
            Map<String, Object> rec = bySession.get(key);
            if (rec == null) {
                rec = new LinkedHashMap<>();
                rec.put("sessionId", key);
                rec.put("sessionType", r.getSessionType() == SessionTypeEnum.Team ? 9 : 1);
                Team team = r.getSessionType() == SessionTypeEnum.Team ? NIMClient.getService(TeamService.class).queryTeamBlock(key) : null;
                rec.put("name", info != null ? info.get("name") : team != null ? team.getName() : key);
                rec.put("imCode", key);
                rec.put("avatarThumb", "");
                rec.put("sessionTime", String.valueOf(r.getTime()));
                bySession.put(key, rec);
                messages.put(key, new ArrayList<>());
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("message", r.getText());
            m.put("messageType", r.getMessage().getMsgType().getValue());
            m.put("messageId", r.getMessage().getUuid());
            m.put("idClient", r.getMessage().getUuid());
            m.put("sessionId", key);
            m.put("sessionType", rec.get("sessionType"));
            m.put("imCode", r.getMessage().getFromAccount());
            m.put("sessionTime", r.getTime());
            Map<String, Object> from = sessionInfo(r.getMessage().getFromAccount());
            m.put("name", from != null ? from.get("name") : r.getMessage().getFromAccount());
            messages.get(key).add(m);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : bySession.entrySet()) {
            List<Map<String, Object>> l = messages.get(e.getKey());
            e.getValue().put("count", l.size());
            e.getValue().put("chattingMessageList", l);
            out.add(e.getValue());
        }
        return out;
    }

    private static Map<String, Object> unified(String q, boolean withAccounts) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("employeeResultDtoList", searchPeople(q));
        m.put("teamResultDtoList", teams(q, null));
        m.put("queryServeManagerDtoList", withAccounts ? searchServices(q) : new ArrayList<>());
        m.put("systemAccountResultDtos", withAccounts ? searchSystems(q) : new ArrayList<>());
        return m;
    }

    private static Map<String, Object> departmentPage(String number, boolean deep) {
        String parent = number == null ? "" : number;
        if (parent.isEmpty()) parent = "D1";
        List<Map<String, Object>> departments = new ArrayList<>();
        for (String[] d : DEPARTMENTS) {
            if (d[2].equals(parent)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("number", d[0]);
                m.put("name", d[1]);
                m.put("employeeCount", staff(d[0], true).size());
                departments.add(m);
            }
        }
        List<Map<String, Object>> employees = new ArrayList<>();
        for (String[] p : staff(parent, deep)) employees.add(employee(p));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("departments", departments);
        page.put("employees", employees);
        return page;
    }

    /** The people of a department, with those of its sub-departments when [deep]. */
    static List<String[]> staff(String number, boolean deep) {
        List<String[]> out = new ArrayList<>();
        for (String[] p : PEOPLE) {
            String d = p[3];
            while (d != null && !d.isEmpty()) {
                if (d.equals(number)) {
                    out.add(p);
                    break;
                }
                if (!deep) break;
                String[] dep = department(d);
                d = dep == null ? null : dep[2];
            }
        }
        return out;
    }

    private static String word(LocalBackend.Request req) {
        String q = req.str("queryWord");
        return q == null ? "" : q;
    }

    static void register() {
        LocalBackend.route("ei-organization-logic/m/department/getDepartmentEmployee",
                req -> departmentPage(req.str("departmentNumber"), false));
        LocalBackend.route("ei-organization-logic/m/department/getControlledDepartmentEmployee",
                req -> departmentPage(req.str("departmentNumber"), false));
        LocalBackend.route("ei-organization-logic/m/employee/getFrequenter", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String n : frequenters()) {
                String[] p = person(n);
                if (p != null) out.add(employee(p));
            }
            return out;
        });
        LocalBackend.route("ei-organization-logic/m/search/unifiedSearch", req -> unified(word(req), true));
        LocalBackend.route("ei-organization-logic/m/search/employeeAndTeam", req -> unified(word(req), false));
        LocalBackend.route("ei-organization-logic/m/employee/search", req -> searchPeople(word(req)));
        LocalBackend.route("ei-im-logic/m/team/search", req -> teams(word(req), null));
        LocalBackend.route("ei-serve-management-logic/serviceInfo/client/search", req -> searchServices(word(req)));
        LocalBackend.route("ei-serve-management-logic/systemAccount/search", req -> searchSystems(word(req)));
        LocalBackend.route("ei-serve-management-logic/serviceInfo/client/list", req -> searchServices(""));
        LocalBackend.route("ei-serve-management-logic/systemAccount/list", req -> searchSystems(""));
        LocalBackend.route("ei-im-logic/m/team/getMyTeam", req -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("manageTeamList", teams(null, true));
            m.put("joinTeamList", teams(null, false));
            return m;
        });
        LocalBackend.route("ei-im-logic/m/message/searchSession", req -> sessionRecords(word(req), false));
        LocalBackend.route("ei-im-logic/m/message/searchServiceSession", req -> sessionRecords(word(req), true));
        LocalBackend.route("ei-im-logic/m/message/searchSessionMessage", req -> sessionMessage(req.json(), false));
        LocalBackend.route("ei-im-logic/m/message/searchServiceSessionMessage", req -> sessionMessage(req.json(), true));
    }

    /** One session's matching messages, older than lastTime, at most size. */
    private static Map<String, Object> sessionMessage(JsonObject body, boolean accounts) {
        String q = body.has("queryWord") ? body.get("queryWord").getAsString() : "";
        String sessionId = body.has("sessionId") ? body.get("sessionId").getAsString() : "";
        long lastTime = body.has("lastTime") ? body.get("lastTime").getAsLong() : 0;
        int size = body.has("size") ? body.get("size").getAsInt() : 0;
        for (Map<String, Object> rec : sessionRecords(q, accounts)) {
            if (!sessionId.equals(rec.get("sessionId"))) continue;
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> all = (List<Map<String, Object>>) rec.get("chattingMessageList");
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> m : all) {
                long t = (Long) m.get("sessionTime");
                if (lastTime > 0 && t >= lastTime) continue;
                if (size > 0 && page.size() >= size) break;
                page.add(m);
            }
            rec.put("chattingMessageList", page);
            if (!page.isEmpty()) {
                Map<String, Object> last = page.get(page.size() - 1);
                rec.put("lastTime", last.get("sessionTime"));
                rec.put("lastMessageId", last.get("messageId"));
            }
            return rec;
        }
        Map<String, Object> empty = new LinkedHashMap<>();
        empty.put("sessionId", sessionId);
        empty.put("chattingMessageList", new ArrayList<>());
        return empty;
    }
}
