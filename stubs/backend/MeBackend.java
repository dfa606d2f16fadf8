// Stand-in for the me-tab servers (ei-organization-logic mine/employee, ei-commons-logic
// heartLanguage and wps, ei-money-gift wallet): the signed-in user's profile, medals, colleagues (the
// organisation's people, ContactBackend's list), the random text with its thumb-ups, the wallet with
// its WeChat binding and deal records, kept in memory. A withdrawal lowers the balance and adds a deal
// record; a thumb-up counts; a new avatar is kept and served at the address returned. Also serves the
// local pages that stand in for H5 (h5/...). A test names the random text by the system property ei.saying,
// which the copy in each sandbox of the test JVM reads (the one that bound the port answers).
package backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MeBackend {

    private static final Object LOCK = new Object();
    private static String avatar = "";
    private static String signature = "Keep it simple.";
    private static int avatarVersion = 0;
    private static BigDecimal balance = new BigDecimal("128.50");
    private static boolean weChatBound = false;
    private static final List<Map<String, Object>> deals = new ArrayList<>();
    private static final Map<String, Map<String, Object>> persons = new LinkedHashMap<>();
    private static final Map<String, int[]> thumbUps = new HashMap<>();
    private static final List<String[]> soups = Arrays.asList(
            new String[]{"soup-1", "Small steps every day."},
            new String[]{"soup-2", "Done is better than perfect."},
            new String[]{"soup-3", "Ask, then listen."});
    private static int orderSeq = 1000;

    private MeBackend() {
    }

    static String avatar() {
        return avatar;
    }

    /** The balance (for tests). */
    public static String balance() {
        synchronized (LOCK) {
            return balance.setScale(2).toPlainString();
        }
    }

    /**
     * Moves money into (delta above 0) or out of the wallet, with its deal record (a red packet paid
     * or taken); false, and nothing moved, when the balance is short.
     */
    static boolean move(BigDecimal delta, int type, String name, String teamName) {
        synchronized (LOCK) {
            if (balance.add(delta).signum() < 0) return false;
            balance = balance.add(delta);
            deals.add(0, deal(delta.abs().setScale(2).toPlainString(), type, name, teamName));
            return true;
        }
    }

    /** Deal records, newest first (for tests). */
    public static List<Map<String, Object>> deals() {
        synchronized (LOCK) {
            return new ArrayList<>(deals);
        }
    }

    /** How many avatars were uploaded (for tests). */
    public static int avatarVersion() {
        synchronized (LOCK) {
            return avatarVersion;
        }
    }

    /** Thumb-up count of a text (for tests). */
    public static int thumbUps(String key) {
        synchronized (LOCK) {
            int[] c = thumbUps.get(key);
            return c == null ? 0 : c[0];
        }
    }

    private static String base() {
        return "http://localhost:" + LocalBackend.PORT + "/";
    }

    private static Map<String, Object> employee(String[] e) {
        Map<String, Object> m = new HashMap<>();
        m.put("displayNumber", e[0]);
        m.put("imCode", e[1]);
        m.put("name", e[2]);
        m.put("namePinyin", e[2].toLowerCase());
        m.put("sex", "1");
        m.put("domain", e[2].toLowerCase().replace(' ', '.'));
        m.put("mobile", e[5]);
        m.put("department", ContactBackend.department(e[3])[1]);
        m.put("departmentPathName", ContactBackend.pathName(e[3]));
        m.put("avatar", e[0].equals(SignInBackend.DISPLAY_NUMBER) ? avatar : "");
        m.put("avatarThumb", e[0].equals(SignInBackend.DISPLAY_NUMBER) ? avatar : "");
        m.put("position", e[4]);
        m.put("positionNumber", "P" + e[0]);
        m.put("leader", "10003".equals(e[0]) ? "" : "10003");
        m.put("leaderName", "10003".equals(e[0]) ? "" : "Zhou Yu");
        m.put("leaderImCode", "10003".equals(e[0]) ? "" : "ei10003");
        m.put("office", "Beijing");
        m.put("officeCode", "BJ");
        m.put("hrStatus", "A");
        m.put("entryDate", "2020-01-01");
        m.put("signature", e[0].equals(SignInBackend.DISPLAY_NUMBER) ? signature : "");
        m.put("email", e[2].toLowerCase().replace(' ', '.') + "@ixtavan.example");
        m.put("medals", Arrays.asList(1, 2));
        m.put("medalDetails", new ArrayList<>());
        m.put("isActive", 1);
        return m;
    }

    private static Map<String, Object> deal(String money, int type, String name, String teamName) {
        Map<String, Object> d = new HashMap<>();
        d.put("displayNumber", SignInBackend.DISPLAY_NUMBER);
        d.put("money", money);
        d.put("name", name);
        d.put("orderNumber", (long) ++orderSeq);
        d.put("teamName", teamName);
        d.put("transactionTime", String.valueOf(System.currentTimeMillis()));
        d.put("transactionType", type);
        return d;
    }

    static void register() {
        synchronized (LOCK) {
            if (deals.isEmpty()) deals.add(deal("128.50", 4, ContactBackend.person("10002")[2], "")); // a P2P red packet taken
        }
        LocalBackend.route("ei-organization-logic/m/mine/allMsg", req -> {
            Map<String, Object> m = new HashMap<>();
            m.put("name", SignInBackend.NAME);
            m.put("displayNumber", SignInBackend.DISPLAY_NUMBER);
            m.put("imCode", SignInBackend.IM_CODE);
            m.put("departmentPathName", "Ixtavan/Engineering");
            m.put("avatar", avatar);
            m.put("avatarThumb", avatar);
            m.put("signature", signature);
            m.put("helpPage", base() + "h5/help.html");
            m.put("medals", Arrays.asList(1, 2));
            m.put("entranceGuardUrl", base() + "h5/entrance.html");
            return m;
        });
        LocalBackend.route("ei-organization-logic/m/employee/getMyselfEmployeeInfo", req -> employee(ContactBackend.PEOPLE[0]));
        LocalBackend.route("ei-organization-logic/m/employee/getEmployeeByImCode", req -> {
            String[] e = ContactBackend.person(req.str("imCode"));
            if (e == null) throw new LocalBackend.Fail(404, "no such employee");
            return employee(e);
        });
        LocalBackend.route("ei-organization-logic/m/employee/setSignature", req -> {
            synchronized (LOCK) {
                signature = req.str("signature");
            }
            return true;
        });
        LocalBackend.route("ei-organization-logic/m/employee/setAvatar", req -> {
            synchronized (LOCK) {
                avatarVersion++;
                // the multipart body's one part, "file": its bytes run from its headers' end to the closing boundary
                String body = new String(req.body, StandardCharsets.ISO_8859_1);
                byte[] picture = Arrays.copyOfRange(req.body, body.indexOf("\r\n\r\n") + 4, body.lastIndexOf("\r\n--"));
                String file = "avatar/" + SignInBackend.DISPLAY_NUMBER + "_" + avatarVersion + ".jpg";
                LocalBackend.raw(file, r -> picture);
                avatar = base() + file;
                Map<String, Object> m = new HashMap<>();
                m.put("avatar", avatar);
                m.put("avatarThumb", avatar);
                return m;
            }
        });
        LocalBackend.route("ei-organization-logic/m/employee/setFrequenter", req -> {
            String target = req.str("operationTarget");
            int status = Integer.parseInt(req.str("frequenterStatus"));
            ContactBackend.setFrequenter(target, status);
            return true;
        });
        LocalBackend.route("ei-organization-logic/m/personalSpecialSetting/savePersons", req -> {
            synchronized (LOCK) {
                person(req.str("markedDisplayNumber")).put("remarkName", req.str("remarkName"));
            }
            return true;
        });
        LocalBackend.route("ei-organization-logic/m/personalSpecialSetting/getPersons", req -> {
            List<String> frequent = ContactBackend.frequenters(); // the contact tab's list
            synchronized (LOCK) {
                for (String n : frequent) person(n);
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> p : persons.values()) {
                    Map<String, Object> a = new HashMap<>(p);
                    a.put("myFrequenter", frequent.contains(p.get("displayNumber")) ? 1 : 0);
                    out.add(a);
                }
                return out;
            }
        });
        LocalBackend.route("ei-organization-logic/m/employee/getEmployeeSetting", req -> {
            Map<String, Object> m = new HashMap<>();
            m.put("displayNumber", SignInBackend.DISPLAY_NUMBER);
            m.put("showMobile", true);
            return m;
        });
        LocalBackend.route("ei-organization-logic/m/employee/setEmployeeSetting", req -> true);
        LocalBackend.route("ei-organization-logic/m/watermark/get", req -> "");
        LocalBackend.route("ei-organization-logic/m/salvageLog/save", req -> null);
        LocalBackend.route("ei-organization-logic/m/employee/getMedalDetail", req -> {
            String[] e = ContactBackend.person(req.str("imCode"));
            if (e == null) e = ContactBackend.PEOPLE[0];
            Map<String, Object> m = new HashMap<>();
            m.put("name", e[2]);
            m.put("avatar", "");
            m.put("avatarThumb", "");
            m.put("remark", ContactBackend.department(e[3])[1]);
            List<Map<String, Object>> medals = new ArrayList<>();
            for (String n : new String[]{"1", "2"}) {
                Map<String, Object> d = new HashMap<>();
                d.put("medalNumber", n);
                d.put("grantTime", 1_600_000_000_000L);
                medals.add(d);
            }
            m.put("medalDetails", medals);
            return m;
        });
        LocalBackend.route("ei-organization-logic/m/employee/getMedalRemind", req -> {
            Map<String, Object> m = new HashMap<>();
            m.put("list", new ArrayList<>());
            return m;
        });
        LocalBackend.route("ei-serve-management-logic/serviceRobot/helpAndFeedback", req -> {
            Map<String, Object> m = new HashMap<>();
            m.put("teamId", "help-team");
            return m;
        });
        LocalBackend.route("ei-commons-logic/heartLanguage/randomGetContent", req -> {
            String said = System.getProperty("ei.saying");
            String[] soup = said != null ? new String[]{"soup-said", said}
                    : soups.get((int) (System.nanoTime() % soups.size() + soups.size()) % soups.size());
            synchronized (LOCK) {
                int[] c = thumbUps.computeIfAbsent(soup[0], k -> new int[2]);
                Map<String, Object> content = new HashMap<>();
                content.put("content", soup[1]);
                content.put("title", "");
                Map<String, Object> m = new HashMap<>();
                m.put("businessKey", soup[0]);
                m.put("content", content);
                m.put("thumbUpNumber", c[0]);
                m.put("thumbUpStatus", c[1]);
                return m;
            }
        });
        LocalBackend.route("ei-commons-logic/heartLanguage/thumbUp", req -> {
            String key = req.str("businessKey");
            int status = Integer.parseInt(req.str("thumbUpStatus"));
            synchronized (LOCK) {
                int[] c = thumbUps.computeIfAbsent(key, k -> new int[2]);
                if (status == 1 && c[1] != 1) c[0]++;
                if (status != 1 && c[1] == 1) c[0]--;
                c[1] = status == 1 ? 1 : 0;
            }
            return true;
        });
        LocalBackend.route("ei-commons-logic/m/wps/getHttpFilePreviewUrl", req ->
                base() + "h5/preview.html?file=" + req.str("fileName"));
        // wallet
        LocalBackend.route("ei-money-gift/balance/get", req -> {
            Map<String, Object> m = new HashMap<>();
            m.put("balance", balance());
            synchronized (LOCK) {
                m.put("bindStatus", weChatBound);
            }
            return m;
        });
        LocalBackend.route("ei-money-gift/weChatUser/info", req -> {
            synchronized (LOCK) {
                if (!weChatBound) throw new LocalBackend.Fail(2001, "未绑定微信");
            }
            Map<String, Object> m = new HashMap<>();
            m.put("nickName", "Lin (WeChat)");
            m.put("headImgUrl", "");
            m.put("openId", "wx-open-id-10001");
            return m;
        });
        LocalBackend.route("ei-money-gift/weChatUser/bind", req -> {
            if (req.str("code") == null || req.str("code").isEmpty()) throw new LocalBackend.Fail(2002, "授权失败");
            synchronized (LOCK) {
                weChatBound = true;
            }
            return null;
        });
        LocalBackend.route("ei-money-gift/weChatUser/untie", req -> {
            synchronized (LOCK) {
                weChatBound = false;
            }
            return null;
        });
        LocalBackend.route("ei-money-gift/weChatUser/drawCash", req -> {
            BigDecimal money;
            try {
                money = new BigDecimal(req.str("money"));
            } catch (Exception e) {
                throw new LocalBackend.Fail(3001, "金额错误");
            }
            synchronized (LOCK) {
                if (!weChatBound) throw new LocalBackend.Fail(2001, "未绑定微信");
                if (money.compareTo(BigDecimal.ONE) < 0) throw new LocalBackend.Fail(3002, "最低提现1元");
                if (money.compareTo(balance) > 0) throw new LocalBackend.Fail(3003, "余额不足");
                balance = balance.subtract(money);
                Map<String, Object> d = deal(money.setScale(2).toPlainString(), 1, "提现到微信", "");
                deals.add(0, d);
                Map<String, Object> m = new HashMap<>();
                m.put("drawCashOrderNumber", String.valueOf(d.get("orderNumber")));
                return m;
            }
        });
        LocalBackend.route("ei-money-gift/transaction/list", req -> {
            com.google.gson.JsonObject pager = req.json().getAsJsonObject("pager");
            int pageNum = pager == null ? 1 : pager.get("pageNum").getAsInt();
            int pageSize = pager == null ? 500 : pager.get("pageSize").getAsInt();
            synchronized (LOCK) {
                int from = Math.min((pageNum - 1) * pageSize, deals.size());
                int to = Math.min(from + pageSize, deals.size());
                Map<String, Object> m = new HashMap<>();
                m.put("count", deals.size());
                m.put("data", new ArrayList<>(deals.subList(from, to)));
                Map<String, Object> p = new HashMap<>();
                p.put("pageNum", pageNum);
                p.put("pageSize", pageSize);
                m.put("pager", p);
                return m;
            }
        });
        // pages that stand in for H5
        LocalBackend.raw("h5/entrance.html", req -> page("Entrance guard", "<p>Door code for " + SignInBackend.NAME + "</p>"));
        LocalBackend.raw("h5/help.html", req -> page("Help", "<p>Help and feedback</p>"));
        LocalBackend.raw("h5/jockey.html", req -> page("Jockey page",
                "<button onclick=\"Jockey.send('showTitleBar',{})\">show title</button>"
                        + "<button onclick=\"WebViewJavascriptBridge.callHandler('checkIndicatePrivilege',{type:'camera'},function(r){})\">privilege</button>"));
    }

    private static Map<String, Object> person(String displayNumber) {
        return persons.computeIfAbsent(displayNumber, k -> {
            Map<String, Object> p = new HashMap<>();
            p.put("displayNumber", k);
            p.put("remarkName", "");
            return p;
        });
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<script>var Jockey={send:function(t,p){location.href='jockey://'+t+'/0?'+encodeURIComponent(JSON.stringify(p||{}));},"
                + "on:function(){},trigger:function(){}};</script></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
