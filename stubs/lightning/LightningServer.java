// Stand-in for the call signalling server (the "lightning" document store that the meeting SDK's LTAgent talks to):
// a small websocket server on this machine keeping documents and collections in memory. It answers
// query/put/patch/remove/append/batchwrite/push, pushes snapshots and deltas to watchers, and runs a
// connection's wills when that connection drops.
package lightning;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Requests are handled one at a time under the Server's lock: onMessage and onClose are
 * synchronized, and document() reads a deep copy under the same lock. run picks the handler by
 * endPoint; onMessage then answers with errorCode 0, or with 500 and the exception's message,
 * while watch and unwatch get no response. Every write and remove goes through changed. That
 * pushes a delta to watchers of the key, and to collection watchers whose where filter the
 * document entered, stayed in or left. A new collection watch first gets a snapshot, and a key
 * watch gets an add delta if the document exists. Wills are requests kept per connection id and
 * run with no connection when that connection closes, so they send no answer.
 */
public final class LightningServer {

    public static final int PORT = Integer.getInteger("ei.lightning.port", 28000);
    private static final Gson GSON = new GsonBuilder().create();
    private static Server instance;

    private LightningServer() {
    }

    /** Starts the server once; returns its URL. */
    public static synchronized String start() {
        if (instance == null) {
            instance = new Server(PORT);
            instance.start();
            try {
                instance.started.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return "ws://localhost:" + PORT;
    }

    /** The stored document, or null: what the server holds now. */
    public static JsonObject document(String collection, String key) {
        Server s = instance;
        if (s == null) return null;
        synchronized (s) {
            Doc d = s.docs(collection).get(key);
            return d == null ? null : d.value.deepCopy();
        }
    }

    private static final class Doc {
        JsonObject value = new JsonObject();
        long created = System.currentTimeMillis();
        long updated = created;
        long version = 1;
    }

    private static final class Watch {
        final WebSocket conn;
        final long id;
        final String collection;
        final String key; // null: a collection or channel watch
        final JsonArray where;

        Watch(WebSocket conn, long id, String collection, String key, JsonArray where) {
            this.conn = conn;
            this.id = id;
            this.collection = collection;
            this.key = key;
            this.where = where;
        }
    }

    private static final class Server extends WebSocketServer {

    Server(int port) {
        super(new InetSocketAddress("localhost", port));
        setReuseAddr(true);
    }

    /** collection path → key → document */
    private final Map<String, LinkedHashMap<String, Doc>> store = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();
    /** connection id → will id → the request to run when that connection drops */
    private final Map<String, LinkedHashMap<Long, JsonObject>> wills = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1);
    private final CountDownLatch started = new CountDownLatch(1);


    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String cid = "cid-" + ids.getAndIncrement();
        conn.setAttachment(cid);
        JsonObject hello = new JsonObject();
        hello.addProperty("connectionId", cid);
        conn.send(hello.toString());
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        watches.removeIf(w -> w.conn == conn);
        LinkedHashMap<Long, JsonObject> mine = wills.remove((String) conn.getAttachment());
        if (mine != null) {
            for (JsonObject req : mine.values()) {
                try {
                    run(null, req);
                } catch (RuntimeException ignored) {
                    // a will that no longer applies
                }
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) started.countDown();
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        JsonObject req = JsonParser.parseString(message).getAsJsonObject();
        try {
            JsonObject data = run(conn, req);
            if (data != null) answer(conn, req, 0, null, data);
        } catch (RuntimeException e) {
            answer(conn, req, 500, String.valueOf(e.getMessage()), null);
        }
    }

    /** Runs one request; returns the answer's data, or null when nothing is answered. */
    private JsonObject run(WebSocket conn, JsonObject req) {
        String endPoint = str(req, "endPoint");
        long id = req.has("id") ? req.get("id").getAsLong() : 0;
        JsonObject data = req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : new JsonObject();
        String collection = str(data, "collection_name");
        switch (String.valueOf(endPoint)) {
            case "/ionstore/put":
                write(collection, str(data, "key"), data.get("value"), bool(data, "merge"), data.getAsJsonArray("exclude_fields"), null);
                return new JsonObject();
            case "/ionstore/patch":
                write(collection, str(data, "key"), data.get("value"), true, data.getAsJsonArray("exclude_fields"), data.getAsJsonArray("conditions"));
                return new JsonObject();
            case "/ionstore/remove":
                remove(collection, str(data, "key"));
                return new JsonObject();
            case "/ionstore/append": {
                String key = String.valueOf(ids.getAndIncrement());
                write(collection, key, data.get("value"), false, null, null);
                JsonObject r = new JsonObject();
                r.addProperty("key", key);
                return r;
            }
            case "/ionstore/batchwrite":
                for (JsonElement e : data.getAsJsonArray("put_array")) {
                    JsonObject w = e.getAsJsonObject();
                    String op = str(w, "op");
                    if ("remove".equals(op)) {
                        remove(collection, str(w, "key"));
                    } else {
                        write(collection, str(w, "key"), w.get("value"), !"put".equals(op) || bool(w, "merge"),
                                w.getAsJsonArray("exclude_fields"), w.getAsJsonArray("conditions"));
                    }
                }
                return new JsonObject();
            case "/ionstore/query":
                return query(collection, str(data, "key"), data);
            case "/ionstore/watch":
                watch(conn, id, collection, str(data, "key"), data);
                return null;
            case "/ionstore/unwatch": {
                long watchId = data.get("watch_id").getAsLong();
                watches.removeIf(w -> w.conn == conn && w.id == watchId);
                return null;
            }
            case "/ionstore/push":
            case "/chat/sendmessage": {
                Doc d = new Doc();
                d.value = data.get("value") != null && data.get("value").isJsonObject() ? data.getAsJsonObject("value") : new JsonObject();
                String key = String.valueOf(ids.getAndIncrement());
                for (Watch w : new ArrayList<>(watches)) {
                    if (w.key == null && w.collection.equals(collection)) delta(w, "add", collection, key, d);
                }
                return new JsonObject();
            }
            case "/ionstore/makewill":
                wills.computeIfAbsent(str(req, "cid") != null ? str(req, "cid") : (String) conn.getAttachment(), k -> new LinkedHashMap<>())
                        .put(data.get("id").getAsLong(), data);
                return new JsonObject();
            case "/ionstore/revokewill": {
                LinkedHashMap<Long, JsonObject> mine = wills.get((String) conn.getAttachment());
                if (mine != null) mine.remove(data.get("id").getAsLong());
                return new JsonObject();
            }
            default:
                throw new IllegalArgumentException("unknown end point " + endPoint);
        }
    }

    private LinkedHashMap<String, Doc> docs(String collection) {
        return store.computeIfAbsent(String.valueOf(collection), k -> new LinkedHashMap<>());
    }

    private void write(String collection, String key, JsonElement value, boolean merge, JsonArray exclude, JsonArray conditions) {
        LinkedHashMap<String, Doc> docs = docs(collection);
        Doc old = docs.get(key);
        if (conditions != null && !matches(old, conditions)) return;
        JsonObject before = old == null ? null : old.value.deepCopy();
        Doc d = old != null ? old : new Doc();
        JsonObject v = value != null && value.isJsonObject() ? value.getAsJsonObject().deepCopy() : new JsonObject();
        if (exclude != null) for (JsonElement f : exclude) v.remove(f.getAsString());
        if (merge && old != null) {
            for (Map.Entry<String, JsonElement> e : v.entrySet()) d.value.add(e.getKey(), e.getValue());
        } else {
            d.value = v;
        }
        if (old != null) {
            d.version++;
            d.updated = System.currentTimeMillis();
        }
        docs.put(key, d);
        changed(collection, key, before, d);
    }

    private void remove(String collection, String key) {
        Doc old = docs(collection).remove(key);
        if (old != null) changed(collection, key, old.value, null);
    }

    /** Tells each watcher of the document or its collection what changed. */
    private void changed(String collection, String key, JsonObject before, Doc now) {
        for (Watch w : new ArrayList<>(watches)) {
            if (!w.collection.equals(collection)) continue;
            if (w.key != null) {
                if (!w.key.equals(key)) continue;
                if (now == null) delta(w, "remove", collection, key, removed(before));
                else delta(w, before == null ? "add" : "modify", collection, key, now);
            } else {
                boolean was = before != null && where(before, w.where);
                boolean is = now != null && where(now.value, w.where);
                if (is) delta(w, was ? "modify" : "add", collection, key, now);
                else if (was) delta(w, "remove", collection, key, removed(before));
            }
        }
    }

    private static Doc removed(JsonObject value) {
        Doc d = new Doc();
        d.value = value;
        return d;
    }

    private void delta(Watch w, String action, String collection, String key, Doc d) {
        JsonObject one = new JsonObject();
        one.add(action, snapshot(collection, key, d));
        JsonObject data = new JsonObject();
        data.addProperty("version", d.version);
        data.add("one", one);
        push(w, "/ionstore/delta", data);
    }

    private void push(Watch w, String endPoint, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "push");
        o.addProperty("endPoint", endPoint);
        o.addProperty("id", w.id);
        o.addProperty("errorCode", 0);
        o.add("data", data);
        if (w.conn.isOpen()) w.conn.send(o.toString());
    }

    private void watch(WebSocket conn, long id, String collection, String key, JsonObject data) {
        Watch w = new Watch(conn, id, collection, key, where(data));
        watches.add(w);
        if (key != null) {
            Doc d = docs(collection).get(key);
            if (d != null) delta(w, "add", collection, key, d);
        } else {
            JsonObject compressed = new JsonObject();
            compressed.add("add", list(collection, data));
            JsonObject snap = new JsonObject();
            snap.add("compressed", compressed);
            push(w, "/ionstore/snapshot", snap);
        }
    }

    private JsonObject query(String collection, String key, JsonObject data) {
        if (key != null) {
            Doc d = docs(collection).get(key);
            return d == null ? new JsonObject() : snapshot(collection, key, d);
        }
        JsonObject r = new JsonObject();
        r.add("result", list(collection, data));
        return r;
    }

    /** The collection's documents that pass where, sorted by order_by, at most limit of them. */
    private JsonArray list(String collection, JsonObject data) {
        JsonArray where = where(data);
        List<Map.Entry<String, Doc>> docs = new ArrayList<>();
        for (Map.Entry<String, Doc> e : docs(collection).entrySet()) {
            if (where(e.getValue().value, where)) docs.add(e);
        }
        JsonArray order = data.has("order_by") && data.get("order_by").isJsonArray() ? data.getAsJsonArray("order_by") : new JsonArray();
        Comparator<Map.Entry<String, Doc>> cmp = (a, b) -> 0;
        for (JsonElement o : order) {
            JsonArray by = o.getAsJsonArray();
            if (by.size() == 0) continue;
            String field = by.get(0).getAsString();
            boolean desc = by.size() > 1 && "DESC".equalsIgnoreCase(by.get(1).getAsString());
            Comparator<Map.Entry<String, Doc>> c = (a, b) -> compare(field(a, field), field(b, field));
            cmp = cmp.thenComparing(desc ? c.reversed() : c);
        }
        docs.sort(cmp);
        int limit = data.has("limit") ? data.get("limit").getAsInt() : 0;
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Doc> e : docs) {
            if (limit > 0 && out.size() >= limit) break;
            out.add(snapshot(collection, e.getKey(), e.getValue()));
        }
        return out;
    }

    private static JsonElement field(Map.Entry<String, Doc> e, String field) {
        if ("__id__".equals(field)) return GSON.toJsonTree(e.getKey());
        return e.getValue().value.get(field);
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull()) return b == null || b.isJsonNull() ? 0 : -1;
        if (b == null || b.isJsonNull()) return 1;
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }

    private static JsonArray where(JsonObject data) {
        return data.has("where") && data.get("where").isJsonArray() ? data.getAsJsonArray("where") : null;
    }

    /** Each condition [field, op, value] with op "=" or "!=" holds on the value. */
    private static boolean where(JsonObject value, JsonArray conditions) {
        if (conditions == null) return true;
        for (JsonElement c : conditions) {
            JsonArray cond = c.getAsJsonArray();
            if (cond.size() < 3) continue;
            JsonElement f = value.get(cond.get(0).getAsString());
            String actual = f == null || f.isJsonNull() ? null : f.isJsonPrimitive() ? f.getAsString() : f.toString();
            boolean eq = cond.get(2).getAsString().equals(actual);
            if ("!=".equals(cond.get(1).getAsString()) == eq) return false;
        }
        return true;
    }

    private static boolean matches(Doc d, JsonArray conditions) {
        return d != null ? where(d.value, conditions) : conditions.size() == 0;
    }

    private static JsonObject snapshot(String collection, String key, Doc d) {
        JsonObject name = new JsonObject();
        name.addProperty("collection_name", collection);
        name.addProperty("key", key);
        name.addProperty("key_type", "string");
        JsonObject s = new JsonObject();
        s.add("name", name);
        s.add("value", d.value.deepCopy());
        s.addProperty("value_type", "json");
        s.addProperty("create_time", d.created);
        s.addProperty("update_time", d.updated);
        s.addProperty("version", d.version);
        return s;
    }

    private static void answer(WebSocket conn, JsonObject req, int code, String msg, JsonObject data) {
        if (conn == null || !conn.isOpen()) return;
        JsonObject o = new JsonObject();
        o.addProperty("type", "response");
        o.add("endPoint", req.get("endPoint"));
        o.add("id", req.get("id"));
        o.addProperty("errorCode", code);
        if (msg != null) o.addProperty("message", msg);
        if (data != null) o.add("data", data);
        conn.send(o.toString());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
}
