// Stand-in for the team servers the team screens call: the search among one team's members
// (eiQuery/team/getTeamMemberList, over the IM's team members and the organisation's people) and
// the team robots (ei-serve-management-logic/teamRobot/*: the robots a team may invite, a search
// among them, one robot's details). Robots are IM accounts of session type 4.
package backend;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TeamBackend {

    /** Robots: imCode, number, name, description. */
    private static final String[][] ROBOTS = {
            {"robot_weather", "9001", "Weather Bot", "Tells the weather of a city."},
            {"robot_build", "9002", "Build Bot", "Reports the state of the nightly builds."},
    };

    private TeamBackend() {
    }

    static String[] robot(String imCode) {
        for (String[] r : ROBOTS) if (r[0].equals(imCode)) return r;
        return null;
    }

    /** A robot as the session-info list answers it. */
    static Map<String, Object> robotSessionInfo(String[] r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("imCode", r[0]);
        m.put("name", r[2]);
        m.put("name_bj", r[2]);
        m.put("avatar", "");
        m.put("displayNumber", r[1]);
        m.put("description", r[3]);
        m.put("activated", true);
        m.put("sessionType", 4);
        return m;
    }

    private static Map<String, Object> robotItem(String[] r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("imCode", r[0]);
        m.put("number", Long.parseLong(r[1]));
        m.put("name", r[2]);
        m.put("description", r[3]);
        m.put("avatar", "");
        m.put("robotStatus", "1");
        return m;
    }

    private static boolean matches(String q, String... fields) {
        String lq = q.toLowerCase(Locale.ROOT);
        for (String f : fields) if (f != null && f.toLowerCase(Locale.ROOT).contains(lq)) return true;
        return false;
    }

    private static boolean inTeam(String teamId, String account) {
        TeamMember m = NIMClient.getService(TeamService.class).queryTeamMemberBlock(teamId, account);
        return m != null && m.isInTeam();
    }

    static void register() {
        LocalBackend.route("eiQuery/team/getTeamMemberList", req -> {
            String teamId = req.str("teamImId");
            String q = req.str("queryWord");
            List<Map<String, Object>> out = new ArrayList<>();
            if (q == null || q.isEmpty()) return out;
            for (Map<String, Object> e : ContactBackend.searchPeople(q)) {
                if (inTeam(teamId, (String) e.get("imCode"))) out.add(e);
            }
            for (String[] r : ROBOTS) {
                if (inTeam(teamId, r[0]) && matches(q, r[2])) {
                    Map<String, Object> e = robotSessionInfo(r);
                    e.put("memberType", "7");
                    out.add(e);
                }
            }
            return out;
        });
        LocalBackend.route("ei-serve-management-logic/teamRobot/getAllVisibleRangeTeamRobot", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String[] r : ROBOTS) out.add(robotItem(r));
            return out;
        });
        LocalBackend.route("ei-serve-management-logic/teamRobot/searchTeamRobot", req -> {
            String q = req.str("searchWord");
            List<Map<String, Object>> out = new ArrayList<>();
            for (String[] r : ROBOTS) if (q != null && matches(q, r[2], r[3])) out.add(robotItem(r));
            return out;
        });
        LocalBackend.route("ei-serve-management-logic/teamRobot/getTeamRobotInfo", req -> {
            String[] r = robot(req.str("imCode"));
            return r == null ? null : robotItem(r);
        });
    }
}
