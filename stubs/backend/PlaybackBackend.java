// Stand-in for the playback servers (web playback info and video URLs, the videos, the recorded-room signal files,
// the dot server, feedback): paths on the local backend, keeping real state in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlaybackBackend {
    /** The viewer's dots, by entity_number|entity_type|user_number|session_id. */
    private static final Map<String, JsonArray> OWN_DOTS = new ConcurrentHashMap<>();
    /** Rooms whose playback is not ready yet (still being recorded or transcoded). */
    public static final java.util.Set<String> NOT_READY = ConcurrentHashMap.newKeySet();
    /** Feedback received, in order. */
    public static final List<JsonObject> FEEDBACK = new ArrayList<>();

    /** Length of every recording, in seconds. */
    private static final int DURATION = 600;

    private PlaybackBackend() {
    }

    static String base() {
        return "http://localhost:" + LocalBackend.PORT + "/";
    }

    public static void register() {
        // The room's videos (play_info by definition, each with its CDNs) and its signal file.
        LocalBackend.route("/web/playback/getPlaybackInfoV2", req -> {
            String room = req.str("entity_number");
            if (room == null || room.isEmpty()) throw new LocalBackend.Fail(1030, "entity_number is empty");
            if (req.str("sign") == null) throw new LocalBackend.Fail(1040, "sign is missing");
            if (NOT_READY.contains(room)) throw new LocalBackend.Fail(2001, "回放生成中");
            JsonObject data = new JsonObject();
            data.addProperty("video_id", Math.abs(room.hashCode()));
            data.addProperty("duration", DURATION);
            data.addProperty("group_id", 0);
            data.addProperty("snapshot_prefix", base() + "playback/snapshot/" + room + "/");
            JsonObject playInfo = new JsonObject();
            playInfo.add("high", playItem(room, "high"));
            playInfo.add("low", playItem(room, "low"));
            data.add("play_info", playInfo);
            JsonObject all = new JsonObject();
            all.addProperty("name", "all.json");
            all.addProperty("url", base() + "playback/signal/default.json");
            JsonObject signal = new JsonObject();
            signal.add("all", all);
            data.add("signal", signal);
            return data;
        });
        // The pre-, in- and post-class videos of an entity (download info).
        LocalBackend.route("/web/playback/getDownloadInfoV2", req -> {
            String entity = req.str("entity_number");
            if (entity == null || entity.isEmpty()) throw new LocalBackend.Fail(1030, "entity_number is empty");
            JsonObject data = new JsonObject();
            data.add("pre_class", classVideo(entity, 1));
            data.add("in_class", classVideo(entity, 0));
            data.add("post_class", classVideo(entity, 2));
            return data;
        });
        LocalBackend.route("/web/playback/getPlayUrl", req -> {
            JsonArray urls = new JsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("definition", "HD");
            item.addProperty("url", base() + "playback/media/" + req.str("session_id") + ".mp4");
            urls.add(item);
            return urls;
        });
        LocalBackend.route("/web/playback/getConfig", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("result", "false");
            return data;
        });
        // The recorded room (one file, the same for every playback).
        LocalBackend.raw("/playback/signal/default.json", req -> SIGNAL);
        // the teacher's dots of an entity
        LocalBackend.route("/openapi/dot/getDot", req -> {
            JsonObject data = new JsonObject();
            JsonArray dots = new JsonArray();
            dots.add(dot(5, "开场", "101"));
            dots.add(dot(40, "知识点一", "104"));
            dots.add(dot(120, "课堂小结", "109"));
            data.add("dot_log", dots);
            data.addProperty("entity_number", req.str("entity_number"));
            data.addProperty("entity_type", req.str("entity_type"));
            data.addProperty("snapshotPrefix", base() + "playback/snapshot/");
            return data;
        });
        LocalBackend.route("/web/playback/getVideoDot", req -> new JsonArray());
        // the viewer's own dots: listed as last set
        LocalBackend.route("/dot/getDotInfo", req -> {
            JsonObject data = new JsonObject();
            JsonArray dots = OWN_DOTS.get(dotKey(req));
            data.add("dotLog", dots == null ? new JsonArray() : dots.deepCopy());
            data.addProperty("snapshotPrefix", base() + "playback/snapshot/");
            return data;
        });
        LocalBackend.route("/dot/setDotInfo", req -> {
            LiveBackend.DOTS.add(req.json()); // the live room posts its dots to the same path
            String log = req.str("dot_log");
            if (log != null) OWN_DOTS.put(dotKey(req), JsonParser.parseString(log).getAsJsonArray());
            return new JsonObject();
        });
        LocalBackend.route("/feedback/submit", req -> {
            JsonObject body = req.json();
            if (body.get("content") == null || body.get("content").getAsString().isEmpty()) {
                throw new LocalBackend.Fail(1, "content is empty");
            }
            synchronized (FEEDBACK) {
                FEEDBACK.add(body);
            }
            LiveBackend.FEEDBACK.add(body); // the live room posts its feedback to the same path
            return "ok";
        });
    }

    /** The dots set for an entity by a user, as the dot server lists them. */
    public static JsonArray ownDots(String entityNumber, String entityType, String userNumber, String sessionId) {
        JsonArray dots = OWN_DOTS.get(entityNumber + "|" + entityType + "|" + userNumber + "|" + sessionId);
        return dots == null ? new JsonArray() : dots;
    }

    private static String dotKey(LocalBackend.Request req) {
        return req.str("entity_number") + "|" + req.str("entity_type") + "|" + req.str("user_number") + "|"
                + req.str("session_id");
    }

    private static JsonObject dot(int second, String title, String type) {
        JsonObject dot = new JsonObject();
        dot.addProperty("second", second);
        dot.addProperty("title", title);
        dot.addProperty("type", type);
        dot.addProperty("titleType", "1"); // the teacher's dots are key marks (重点标记)
        dot.addProperty("dotType", "1"); // and the seek bar draws each by its dotType ("1" a key mark)
        return dot;
    }

    /**
     * A room's recorded video at a definition, as the stand-in serves it: the stand-in player decodes nothing, so
     * its bytes are only as many as the recording's seconds at the definition's rate.
     */
    private static byte[] video(String definition) {
        return new byte[DURATION * (definition.equals("high") ? 8192 : 4096)];
    }

    private static JsonObject playItem(String room, String definition) {
        JsonObject item = new JsonObject();
        JsonArray cdns = new JsonArray();
        for (String cdn : new String[]{"cdn-a", "cdn-b"}) {
            JsonObject c = new JsonObject();
            String file = "playback/media/" + room + "_" + definition + "_" + cdn + ".mp4";
            LocalBackend.raw(file, req -> video(definition));
            c.addProperty("cdn", cdn);
            c.addProperty("enc_url", base() + file);
            cdns.add(c);
        }
        item.addProperty("size", video(definition).length);
        item.add("cdn_list", cdns);
        return item;
    }

    private static JsonObject classVideo(String entity, int session) {
        JsonObject info = new JsonObject();
        info.addProperty("pureVideo", 0);
        info.addProperty("videoSignalUrl", base() + "playback/signal/default.json");
        info.addProperty("videoId", entity + "_" + session);
        info.addProperty("roomId", entity);
        info.addProperty("groupId", "0");
        info.addProperty("partnerId", "1");
        info.addProperty("sessionId", session);
        JsonArray videos = new JsonArray();
        JsonObject video = new JsonObject();
        String file = "playback/media/" + entity + "_" + session + ".mp4";
        LocalBackend.raw(file, req -> video("high"));
        video.addProperty("size", video("high").length);
        video.addProperty("width", 1280);
        video.addProperty("height", 720);
        video.addProperty("cdn", "cdn-a");
        video.addProperty("definition", "high");
        video.addProperty("url", base() + file);
        video.addProperty("duration", DURATION);
        videos.add(video);
        info.add("playbackVideos", videos);
        return info;
    }

    /**
     * A small recorded room: a two-page courseware with a drawing, a chat (two students on a streak of answers) and
     * its quick stats.
     */
    static final String SIGNAL = "["
            + "{\"message_type\":\"doc_add\",\"offset_timestamp\":0,\"doc\":{\"id\":\"d1\",\"number\":\"d1\",\"name\":\"第一讲\",\"ext\":\".pptx\","
            + "\"page_info\":{\"width\":1280,\"height\":720,\"total_pages\":2,\"is_doc\":true},"
            + "\"page_list\":[{\"width\":1280,\"height\":720},{\"width\":1280,\"height\":720}]}},"
            + "{\"message_type\":\"page_change\",\"offset_timestamp\":0,\"doc_id\":\"d1\",\"page\":0},"
            + "{\"message_type\":\"message_send\",\"offset_timestamp\":3,\"content\":\"大家好，开始上课，讲义在 www.example.com/notes\",\"from\":{\"id\":\"t1\",\"name\":\"王老师\",\"number\":\"1001\",\"type\":1,\"group\":0}},"
            + "{\"message_type\":\"shape_add\",\"offset_timestamp\":4,\"doc_id\":\"d1\",\"page\":0,\"shape\":{\"id\":\"s1\",\"number\":\"s1\"}},"
            + "{\"message_type\":\"message_send\",\"offset_timestamp\":6,\"content\":\"老师好\",\"from\":{\"id\":\"u2\",\"name\":\"小李\",\"number\":\"2002\",\"type\":0,\"group\":0},\"extension\":{\"user\":{\"title\":\"学霸\",\"successiveHitTimes\":5}}},"
            + "{\"message_type\":\"page_change\",\"offset_timestamp\":8,\"doc_id\":\"d1\",\"page\":1},"
            + "{\"message_type\":\"message_send\",\"offset_timestamp\":10,\"content\":\"[wx]\",\"from\":{\"id\":\"a1\",\"name\":\"李助教\",\"number\":\"1002\",\"type\":2,\"group\":0}},"
            + "{\"message_type\":\"quick_stats_update\",\"offset_timestamp\":12,\"sid\":\"q1\",\"groupId\":0,\"rank\":{\"tags\":[\"听懂了\",\"没听懂\"],\"counts\":[\"12\",\"3\"]}},"
            + "{\"message_type\":\"message_send\",\"offset_timestamp\":14,\"content\":\"听懂了\",\"from\":{\"id\":\"u3\",\"name\":\"小张\",\"number\":\"2003\",\"type\":0,\"group\":0},\"extension\":{\"user\":{\"title\":\"学霸\",\"successiveHitTimes\":12}}}"
            + "]";
}
