// Stand-in for the in-session search of the query servers (eiQuery/chat/*, eiQuery/team/getSessionMemberList):
// answers from the messages the IM stand-in keeps for the signed-in user, filtered by keyword, kind,
// time range and sender, newest first, grouped by month and paged after the last message sent back.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.StandInIM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class SearchBackend {

    /** The search kinds the app sends (its tab index plus one). */
    private static final String MESSAGES = "1", FILES = "2", LINKS = "4";
    /** Custom message types as the servers number them. */
    private static final int PICTURES_WITH_TEXT = 11, LINK = 27;

    private SearchBackend() {
    }

    static void register() {
        LocalBackend.route("eiQuery/chat/getSessionChattingRecordList", req -> records(req.json()));
        LocalBackend.route("eiQuery/chat/getSessionImage", req -> media(req.json()));
        LocalBackend.route("eiQuery/team/getSessionMemberList", req -> members(req.json()));
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject b, String key) {
        String s = str(b, key);
        return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
    }

    private static boolean isTeam(String sessionId) {
        return NIMClient.getService(TeamService.class).queryTeamBlock(sessionId) != null;
    }

    /** The session's messages, newest first. */
    private static List<IMMessage> history(String sessionId) {
        SessionTypeEnum type = isTeam(sessionId) ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
        final List<IMMessage> out = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        NIMClient.getService(MsgService.class).pullMessageHistoryEx(
                MessageBuilder.createEmptyMessage(sessionId, type, 0), 0, 0, QueryDirectionEnum.QUERY_OLD, true)
                .setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        if (result != null) out.addAll(result);
                        latch.countDown();
                    }
                });
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        return out;
    }

    /** The sender's display number, as the organisation knows the IM account. */
    private static String displayNumber(String imCode) {
        String[] p = ContactBackend.person(imCode);
        return p == null ? imCode : p[0];
    }

    /** The custom type and data of a custom message's attachment ({"type":..,"data":{..}}); null for others. */
    private static JsonObject custom(IMMessage m) {
        if (m.getMsgType() != MsgTypeEnum.custom || m.getAttachment() == null) return null;
        try {
            return JsonParser.parseString(m.getAttachment().toJson(false)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whether a message passes the time range and the sender filter of a request. */
    private static boolean inRange(IMMessage m, JsonObject b) {
        long start = num(b, "startTime"), end = num(b, "endTime");
        if (start > 0 && m.getTime() < start) return false;
        if (end > 0 && m.getTime() > end) return false;
        Set<String> senders = new HashSet<>();
        if (b.has("displayNumbers")) for (JsonElement e : b.getAsJsonArray("displayNumbers")) senders.add(e.getAsString());
        return senders.isEmpty() || senders.contains(displayNumber(m.getFromAccount()));
    }

    /** Skips the messages up to and including the one paged after (lastMessageId), if any. */
    private static List<IMMessage> after(List<IMMessage> all, JsonObject b) {
        String last = str(b, "lastMessageId");
        if (last.isEmpty()) return all;
        for (int i = 0; i < all.size(); i++) {
            if (last.equals(all.get(i).getUuid())) return all.subList(i + 1, all.size());
        }
        long lastTime = num(b, "lastTime");
        List<IMMessage> out = new ArrayList<>();
        for (IMMessage m : all) if (m.getTime() < lastTime) out.add(m);
        return out;
    }

    private static String month(long time) {
        return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date(time));
    }

    /** A hit as ChattingMessage: its kind, text and the original content the tabs parse. */
    private static Map<String, Object> hit(IMMessage m, int type, String text, String original) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("message", text);
        r.put("messageType", type);
        r.put("messageId", m.getUuid());
        r.put("idClient", m.getUuid());
        r.put("originalInformation", original);
        r.put("senderDisplayNumber", displayNumber(m.getFromAccount()));
        r.put("sessionType", m.getSessionType() == SessionTypeEnum.Team ? 0 : 1);
        r.put("sessionId", m.getSessionId());
        r.put("imCode", m.getFromAccount());
        r.put("sessionTime", m.getTime());
        r.put("avatarThumb", "");
        r.put("name", ContactBackend.nameOf(m.getFromAccount()));
        r.put("hrStatus", "A");
        return r;
    }

    /** The hit a message makes for a search kind and keyword; null when it doesn't match. */
    private static Map<String, Object> match(IMMessage m, String kind, String q) {
        String word = q.toLowerCase(Locale.ROOT);
        JsonObject c = custom(m);
        int customType = c != null && c.has("type") ? c.get("type").getAsInt() : -1;
        JsonObject data = c != null && c.has("data") && c.get("data").isJsonObject() ? c.getAsJsonObject("data") : new JsonObject();
        if (MESSAGES.equals(kind)) {
            String text = m.getMsgType() == MsgTypeEnum.text ? m.getContent()
                    : customType == PICTURES_WITH_TEXT || customType == LINK ? data.toString() : null;
            if (text == null || !text.toLowerCase(Locale.ROOT).contains(word)) return null;
            int type = m.getMsgType() == MsgTypeEnum.text ? 0 : customType;
            return hit(m, type, m.getMsgType() == MsgTypeEnum.text ? text : str(data, "title"), type == 0 ? text : data.toString());
        }
        if (FILES.equals(kind) && m.getMsgType() == MsgTypeEnum.file && m.getAttachment() instanceof FileAttachment) {
            FileAttachment f = (FileAttachment) m.getAttachment();
            String fileName = f.getDisplayName() == null ? "" : f.getDisplayName();
            if (!fileName.toLowerCase(Locale.ROOT).contains(word)) return null;
            JsonObject info = new JsonObject();
            info.addProperty("fileName", fileName);
            info.addProperty("fileSize", f.getSize());
            info.addProperty("fileUrl", f.getUrl() == null ? "" : f.getUrl());
            info.addProperty("extension", f.getExtension() == null ? "" : f.getExtension());
            info.addProperty("fileMd5", f.getMd5() == null ? "" : f.getMd5());
            return hit(m, MsgTypeEnum.file.getValue(), fileName, info.toString());
        }
        if (LINKS.equals(kind) && customType == LINK) {
            String title = str(data, "title"), link = str(data, "originalLink");
            if (!(title + " " + link).toLowerCase(Locale.ROOT).contains(word)) return null;
            return hit(m, LINK, title, data.toString());
        }
        return null;
    }

    private static Map<String, Object> records(JsonObject b) {
        String kind = str(b, "searchType"), q = str(b, "queryWord");
        int size = (int) num(b, "size");
        List<Map<String, Object>> hits = new ArrayList<>();
        List<IMMessage> all = new ArrayList<>();
        for (IMMessage m : history(str(b, "sessionId"))) {
            if (!inRange(m, b)) continue;
            if (match(m, kind, q) != null) all.add(m);
        }
        List<IMMessage> page = after(all, b);
        Map<String, List<Map<String, Object>>> byMonth = new LinkedHashMap<>();
        IMMessage last = null;
        for (IMMessage m : page) {
            if (size > 0 && hits.size() >= size) break;
            Map<String, Object> h = match(m, kind, q);
            hits.add(h);
            byMonth.computeIfAbsent(month(m.getTime()), k -> new ArrayList<>()).add(h);
            last = m;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("count", all.size());
        r.put("lastTime", last == null ? 0 : last.getTime());
        r.put("lastMessageId", last == null ? "" : last.getUuid());
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byMonth.entrySet()) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("timeRange", e.getKey());
            g.put("chattingMessageList", e.getValue());
            groups.add(g);
        }
        r.put("sessionMessageResultDtos", groups);
        return r;
    }

    private static Map<String, Object> media(JsonObject b) {
        int size = (int) num(b, "size");
        List<IMMessage> all = new ArrayList<>();
        for (IMMessage m : history(str(b, "sessionId"))) {
            if ((m.getMsgType() == MsgTypeEnum.image || m.getMsgType() == MsgTypeEnum.video) && inRange(m, b)) all.add(m);
        }
        Map<String, List<Map<String, Object>>> byMonth = new LinkedHashMap<>();
        IMMessage last = null;
        int n = 0;
        for (IMMessage m : after(all, b)) {
            if (size > 0 && n >= size) break;
            FileAttachment f = (FileAttachment) m.getAttachment();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("avatarThumb", "");
            r.put("duration", f instanceof VideoAttachment ? ((VideoAttachment) f).getDuration() : 0);
            r.put("extension", f.getExtension() == null ? "" : f.getExtension());
            r.put("fileMd5", f.getMd5() == null ? "" : f.getMd5());
            r.put("fileName", f.getDisplayName() == null ? "" : f.getDisplayName());
            r.put("fileSize", f.getSize());
            r.put("fileUrl", f.getUrl() == null ? "" : f.getUrl());
            r.put("height", f instanceof ImageAttachment ? ((ImageAttachment) f).getHeight() : f instanceof VideoAttachment ? ((VideoAttachment) f).getHeight() : 0);
            r.put("width", f instanceof ImageAttachment ? ((ImageAttachment) f).getWidth() : f instanceof VideoAttachment ? ((VideoAttachment) f).getWidth() : 0);
            r.put("idClient", m.getUuid());
            r.put("imCode", m.getFromAccount());
            r.put("messageId", m.getUuid());
            r.put("messageType", m.getMsgType().getValue());
            r.put("senderDisplayNumber", displayNumber(m.getFromAccount()));
            r.put("senderName", ContactBackend.nameOf(m.getFromAccount()));
            r.put("sessionTime", m.getTime());
            byMonth.computeIfAbsent(month(m.getTime()), k -> new ArrayList<>()).add(r);
            last = m;
            n++;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("lastTime", last == null ? 0 : last.getTime());
        r.put("lastMessageId", last == null ? "" : last.getUuid());
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byMonth.entrySet()) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("timeRange", e.getKey());
            g.put("chattingImageList", e.getValue());
            groups.add(g);
        }
        r.put("sessionImageResultDtos", groups);
        return r;
    }

    /** The people of a session (a team's members), matching the keyword by name or number. */
    private static List<Map<String, Object>> members(JsonObject b) {
        String sessionId = str(b, "teamImId"), q = str(b, "queryWord").toLowerCase(Locale.ROOT);
        List<String> accounts = new ArrayList<>();
        Map<String, Integer> roles = new LinkedHashMap<>();
        if (isTeam(sessionId)) {
            final List<TeamMember> list = new ArrayList<>();
            final CountDownLatch latch = new CountDownLatch(1);
            NIMClient.getService(TeamService.class).queryMemberList(sessionId).setCallback(
                    new com.netease.nimlib.sdk.RequestCallbackWrapper<List<TeamMember>>() {
                        @Override
                        public void onResult(int code, List<TeamMember> result, Throwable exception) {
                            if (result != null) list.addAll(result);
                            latch.countDown();
                        }
                    });
            try {
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            for (TeamMember t : list) {
                accounts.add(t.getAccount());
                roles.put(t.getAccount(), t.getType() == TeamMemberType.Owner ? 1 : t.getType() == TeamMemberType.Manager ? 2 : 3);
            }
        } else {
            accounts.add(StandInIM.loggedInAccount());
            accounts.add(sessionId);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (String a : accounts) {
            String[] p = ContactBackend.person(a);
            if (p == null) continue;
            if (!q.isEmpty() && !(p[2].toLowerCase(Locale.ROOT).contains(q) || p[0].contains(q))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("avatarThumb", "");
            m.put("displayNumber", p[0]);
            m.put("imCode", p[1]);
            m.put("memberType", roles.containsKey(a) ? roles.get(a) : 3);
            m.put("name", p[2]);
            m.put("hrStatus", "A");
            m.put("validFlag", 1);
            m.put("domain", p[2].toLowerCase(Locale.ROOT).replace(' ', '.'));
            m.put("avatar", ContactBackend.pathName(p[3]));
            out.add(m);
        }
        return out;
    }
}
