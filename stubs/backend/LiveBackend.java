// Stand-in for the live room web API and the live log server (not to be had here): paths on the local backend that
// keep their rooms, feedback, dots and uploaded logs in memory.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Live web API (the LPWebServer paths, {code, msg, data}): enterinfo checks the room's sign and
 * answers the room, its user and the servers to use; feedback/submit and dot/setDotInfo keep what
 * they get. Log server (log/...): checkState answers whether logs are wanted, uploads are kept.
 */
public final class LiveBackend {

    /** A room: its sign, its title, its room server and the address of its room and chat servers. */
    public static final class Room {
        public final long roomId;
        public final String sign;
        public final String title;
        public final liveroom.LiveRoomServer server = liveroom.LiveRoomServer.open();
        public String roomServer = server.url();
        public String chatServer = server.url();

        public Room(long roomId, String sign, String title) {
            this.roomId = roomId;
            this.sign = sign;
            this.title = title;
        }
    }

    public static final Map<Long, Room> ROOMS = new ConcurrentHashMap<>();
    public static final List<JsonObject> FEEDBACK = Collections.synchronizedList(new ArrayList<>());
    public static final List<JsonObject> DOTS = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> LOG_UPLOADS = Collections.synchronizedList(new ArrayList<>());
    public static volatile boolean logsWanted = false;

    private LiveBackend() {
    }

    /** Opens a room on a room server of its own (the meeting part calls this for a meeting that goes live). */
    public static Room openRoom(long roomId, String sign, String title) {
        Room room = new Room(roomId, sign, title);
        ROOMS.put(roomId, room);
        return room;
    }

    static void register() {
        LocalBackend.route("enterinfo", LiveBackend::enterInfo);
        LocalBackend.route("web/room/enterinfo", LiveBackend::enterInfo);
        LocalBackend.route("feedback/submit", r -> {
            FEEDBACK.add(r.json());
            return new JsonObject();
        });
        LocalBackend.route("dot/setDotInfo", r -> {
            DOTS.add(r.json());
            return new JsonObject();
        });
        LocalBackend.route("log/checkState", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("state", logsWanted ? 1 : 0);
            return o;
        });
        LocalBackend.route("log/upload", r -> {
            LOG_UPLOADS.add(r.headers.getOrDefault("content-type", ""));
            return new JsonObject();
        });
        LocalBackend.route("log/playerError", r -> {
            LOG_UPLOADS.add(r.text());
            return new JsonObject();
        });
    }

    private static Object enterInfo(LocalBackend.Request r) {
        String roomIdText = r.str("room_id");
        Room room = roomIdText == null ? null : ROOMS.get(Long.parseLong(roomIdText));
        if (room == null) {
            throw new LocalBackend.Fail(10001, "教室不存在");
        }
        if (!room.sign.equals(r.str("sign"))) {
            throw new LocalBackend.Fail(10002, "签名错误");
        }
        String userNumber = r.str("user_number");
        long userId = Math.abs((long) (room.roomId + "-" + userNumber).hashCode() % 1000000L) + 1;

        JsonObject classData = new JsonObject();
        classData.addProperty("room_id", room.roomId);
        classData.addProperty("title", room.title);
        classData.addProperty("room_type", 1);

        JsonObject userData = new JsonObject();
        userData.addProperty("user_number", userNumber);
        userData.addProperty("user_name", r.str("user_name"));
        userData.addProperty("user_avatar", r.str("user_avatar"));
        userData.addProperty("user_role", Integer.parseInt(r.str("user_role")));

        JsonObject server = new JsonObject();
        server.addProperty("url", room.roomServer);
        JsonObject chat = new JsonObject();
        chat.addProperty("url", room.chatServer);
        JsonObject master = new JsonObject();
        master.addProperty("user_id", userId);
        master.add("room_server", server);
        master.add("chat_server", chat);
        // the media servers to publish to and play from: the media engine stand-in, on this machine
        com.google.gson.JsonArray mediaServers = new com.google.gson.JsonArray();
        JsonObject mediaServer = new JsonObject();
        mediaServer.addProperty("ip", "localhost");
        mediaServer.addProperty("port", java.net.URI.create(room.roomServer).getPort());
        mediaServers.add(mediaServer);
        master.add("uplink_server_list", mediaServers);
        master.add("downlink_server_list", mediaServers);

        JsonObject activeUsers = new JsonObject();
        activeUsers.add("user_list", new com.google.gson.JsonArray());

        JsonObject data = new JsonObject();
        data.add("class_data", classData);
        data.add("user_data", userData);
        data.addProperty("token", "room-token-" + room.roomId + "-" + userId);
        data.addProperty("partner_id", "local");
        JsonObject partnerConfig = new JsonObject();
        partnerConfig.addProperty("live_student_preferred_link_type", 1);
        partnerConfig.addProperty("live_teacher_preferred_link_type", 1);
        partnerConfig.addProperty("live_link_type_consistency", 1);
        // seconds a raised hand waits for the teacher before the app withdraws it
        partnerConfig.addProperty("live_raise_hand_timeout", 30);
        data.add("partner_config", partnerConfig);
        data.add("master", master);
        data.add("active_user_list", activeUsers);
        data.addProperty("enter_room_type", "normal");
        return data;
    }
}
