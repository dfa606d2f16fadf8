// Stand-in for the live room's room server and chat server (websockets of JSON frames keyed by message_type, not to be
// had here): a small websocket server on this machine per room that keeps the room's users, class state, notice
// and chat, the speakers' media and the mic queue, answers login_req and the *_req frames, and relays the *_trigger /
// send frames to the room's users.
package liveroom;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class LiveRoomServer extends WebSocketServer {

    /** Every frame a client sent, in order (tests read what the room received). */
    public final List<JsonObject> received = Collections.synchronizedList(new ArrayList<>());
    /** The logged-in users by their connection: user_id → the login frame's user. */
    public final Map<WebSocket, JsonObject> users = new ConcurrentHashMap<>();
    /** Chat messages kept for late joiners. */
    public final List<JsonObject> chat = Collections.synchronizedList(new ArrayList<>());
    /** login_res code: 0 lets users in; 2 (room full), 3 (kicked out) or any other refuses them. */
    public volatile int loginCode = 0;
    public volatile boolean classStarted;
    public volatile JsonObject notice = new JsonObject();
    /** The mic queue of the teacher's mic roll: user numbers, first raised first. */
    public final List<String> micQueue = Collections.synchronizedList(new ArrayList<>());
    /** The speakers: user id → their last media_publish with a voice or a camera on (user_active_res lists them). */
    public final Map<String, JsonObject> media = new ConcurrentHashMap<>();
    /** The room's documents, as doc_add_trigger frames added them (doc_all_res lists them). */
    public final JsonArray docs = new JsonArray();
    private final CountDownLatch started = new CountDownLatch(1);

    private LiveRoomServer() {
        super(new InetSocketAddress("localhost", 0));
        setReuseAddr(true);
    }

    /** Starts a server on a free port; its address (ws://localhost:port) goes into the room's enter info. */
    public static LiveRoomServer open() {
        LiveRoomServer server = new LiveRoomServer();
        server.start();
        try {
            server.started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    public String url() {
        return "ws://localhost:" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        JsonObject user = users.remove(conn);
        if (user != null) {
            if (user.has("id")) media.remove(user.get("id").getAsString());
            JsonObject out = frame("user_out");
            out.addProperty("user_id", user.has("id") ? user.get("id").getAsString() : "");
            broadcast(out, null);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject in = JsonParser.parseString(text).getAsJsonObject();
        received.add(in);
        String type = in.has("message_type") ? in.get("message_type").getAsString() : "";
        switch (type) {
            case "login_req":
                login(conn, in);
                break;
            case "heart_beat":
            case "heart_beat_echo":
                send(conn, frame(type));
                break;
            case "message_send": {
                JsonObject msg = in.deepCopy();
                msg.addProperty("message_type", "message_receive");
                msg.addProperty("id", String.valueOf(chat.size() + 1));
                msg.addProperty("time", System.currentTimeMillis() / 1000);
                chat.add(msg);
                broadcast(msg, null);
                break;
            }
            case "class_start_trigger":
                classStarted = true;
                broadcast(frame("class_start"), null);
                break;
            case "class_end_trigger":
                classStarted = false;
                broadcast(frame("class_end"), null);
                break;
            case "notice_change_trigger":
            case "notice_req": {
                if (type.startsWith("notice_change")) {
                    notice = in.deepCopy();
                }
                JsonObject res = notice.deepCopy();
                res.addProperty("message_type", type.equals("notice_req") ? "notice_res" : "notice_change");
                if (type.equals("notice_req")) send(conn, res); else broadcast(res, null);
                break;
            }
            case "speak_apply_req":
                // a student raises a hand: the room's other users hear the apply (teachers decide)
                broadcast(in, conn);
                break;
            case "speak_apply_res": {
                // a teacher's answer (speak_state 0 agreed, 1 refused) or a student's withdrawal: the
                // user it names hears it, and so does the room's staff (the answering teacher's apply list drops
                // the hand when its answer comes back)
                JsonObject named = in.has("user") && in.get("user").isJsonObject() ? in.getAsJsonObject("user") : new JsonObject();
                String number = named.has("number") ? named.get("number").getAsString() : "";
                for (Map.Entry<WebSocket, JsonObject> e : users.entrySet()) {
                    JsonObject u = e.getValue();
                    boolean isNamed = u.has("number") && number.equals(u.get("number").getAsString());
                    boolean staff = u.has("type") && u.get("type").getAsInt() != 0;
                    if (isNamed || staff) send(e.getKey(), in);
                }
                break;
            }
            case "microll_apply_req":
            case "microll_cancel_req": {
                // the mic queue: user numbers in the order they raised their hands
                String number = in.getAsJsonObject("from").get("number").getAsString();
                micQueue.remove(number);
                if (type.equals("microll_apply_req")) {
                    micQueue.add(number);
                    JsonObject res = frame("microll_apply_res");
                    res.addProperty("order", micQueue.size());
                    send(conn, res);
                }
                sendMicOrder();
                break;
            }
            case "microll_start_trigger": {
                // the teacher starts a roll: the room hears the start and, a moment later, the queue so far (the roll's
                // panels read it, and hear it only once they have opened on the start)
                JsonObject out = in.deepCopy();
                out.addProperty("message_type", "microll_start");
                broadcast(out, conn);
                CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS).execute(this::sendMicOrder);
                break;
            }
            case "microll_end_trigger": {
                // a roll's end empties the queue (a hand still up is not counted in the next roll), relayed as other triggers are
                micQueue.clear();
                JsonObject out = in.deepCopy();
                out.addProperty("message_type", "microll_end");
                broadcast(out, conn);
                break;
            }
            case "microll_pick_req": {
                // the teacher picks a queued student: only that student hears it
                String number = in.get("student_num").getAsString();
                micQueue.remove(number);
                for (Map.Entry<WebSocket, JsonObject> e : users.entrySet()) {
                    if (e.getValue().has("number") && number.equals(e.getValue().get("number").getAsString())) send(e.getKey(), in);
                }
                break;
            }
            case "microll_pick_res": {
                // the picked student's answer: the room hears the pick, then the queue without them
                JsonObject out = in.deepCopy();
                out.addProperty("message_type", "microll_pick");
                broadcast(out, conn);
                sendMicOrder();
                break;
            }
            case "media_publish_trigger": {
                JsonObject out = in.deepCopy();
                out.addProperty("message_type", "media_publish");
                String id = out.getAsJsonObject("user").get("id").getAsString();
                boolean closed = false;
                if (isOn(out, "audio_on") || isOn(out, "video_on")) media.put(id, out); else closed = media.remove(id) != null;
                broadcast(out, conn);
                // a speaker off the mic: the room hears the queue as it stands (the mic panels' status reads it)
                if (closed) sendMicOrder();
                break;
            }
            case "user_active_req": {
                // the speakers on stage: each one's user with its media fields
                JsonObject res = frame("user_active_res");
                JsonArray list = new JsonArray();
                for (JsonObject m : media.values()) {
                    JsonObject u = m.getAsJsonObject("user").deepCopy();
                    for (Map.Entry<String, com.google.gson.JsonElement> e : m.entrySet()) {
                        if (!e.getKey().equals("user") && !e.getKey().equals("message_type")) u.add(e.getKey(), e.getValue());
                    }
                    list.add(u);
                }
                res.add("user_list", list);
                send(conn, res);
                break;
            }
            case "doc_add_trigger": {
                JsonObject out = in.deepCopy();
                out.addProperty("message_type", "doc_add");
                synchronized (docs) {
                    docs.add(out.has("doc") ? out.get("doc") : out);
                }
                broadcast(out, conn);
                break;
            }
            case "doc_all_req": {
                JsonObject res = frame("doc_all_res");
                synchronized (docs) {
                    res.add("doc_list", docs.deepCopy());
                }
                send(conn, res);
                break;
            }
            case "speak_invite_req": {
                // the teacher invites one user (to: user id) to speak
                String to = in.has("to") ? in.get("to").getAsString() : "";
                for (Map.Entry<WebSocket, JsonObject> e : users.entrySet()) {
                    if (e.getValue().has("id") && to.equals(e.getValue().get("id").getAsString())) send(e.getKey(), in);
                }
                break;
            }
            case "user_more_req": {
                JsonObject res = frame("user_more_res");
                JsonArray list = new JsonArray();
                for (JsonObject u : users.values()) {
                    // a user logged in here is online (status 0) unless its login said otherwise
                    JsonObject listed = u.deepCopy();
                    if (!listed.has("status")) listed.addProperty("status", 0);
                    list.add(listed);
                }
                res.add("user_list", list);
                send(conn, res);
                break;
            }
            default:
                // *_trigger and *_send frames go to everybody else in the room as the matching event;
                // other requests get an empty answer of the matching *_res type.
                if (type.endsWith("_trigger")) {
                    JsonObject out = in.deepCopy();
                    out.addProperty("message_type", type.substring(0, type.length() - "_trigger".length()));
                    broadcast(out, conn);
                } else if (type.endsWith("_send")) {
                    JsonObject out = in.deepCopy();
                    out.addProperty("message_type", type.substring(0, type.length() - "_send".length()) + "_receive");
                    broadcast(out, null);
                } else if (type.endsWith("_req")) {
                    JsonObject out = in.deepCopy();
                    out.addProperty("message_type", type.substring(0, type.length() - "_req".length()) + "_res");
                    send(conn, out);
                }
        }
    }

    /** Each user hears the mic queue's length; a queued user also hears their place in it. */
    private void sendMicOrder() {
        for (Map.Entry<WebSocket, JsonObject> e : users.entrySet()) {
            JsonObject update = frame("microll_order_update");
            String number = e.getValue().has("number") ? e.getValue().get("number").getAsString() : "";
            if (micQueue.contains(number)) update.addProperty("order", micQueue.indexOf(number) + 1);
            update.addProperty("total", micQueue.size());
            send(e.getKey(), update);
        }
    }

    private void login(WebSocket conn, JsonObject in) {
        JsonObject res = frame("login_res");
        res.addProperty("code", loginCode);
        if (loginCode == 0) {
            JsonObject user = in.has("user") && in.get("user").isJsonObject() ? in.getAsJsonObject("user") : new JsonObject();
            users.put(conn, user);
            res.addProperty("started", classStarted);
            res.addProperty("user_count", users.size());
            res.addProperty("accumulative_user_count", users.size());
            res.addProperty("speak_state", 0);
            res.addProperty("link_type", 1);
            res.addProperty("tag", "session-" + users.size());
            send(conn, res);
            JsonObject userIn = frame("user_in");
            userIn.add("user", user);
            broadcast(userIn, conn);
        } else {
            send(conn, res);
        }
    }

    private static boolean isOn(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static JsonObject frame(String type) {
        JsonObject o = new JsonObject();
        o.addProperty("message_type", type);
        return o;
    }

    private static void send(WebSocket conn, JsonObject o) {
        if (conn.isOpen()) conn.send(o.toString());
    }

    private void broadcast(JsonObject o, WebSocket except) {
        for (WebSocket c : users.keySet()) {
            if (c != except) send(c, o);
        }
    }
}
