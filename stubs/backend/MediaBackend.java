// Stand-in for the favourites of the message servers (ei-im-logic/m/collect/*): keeps the user's
// collected messages, newest first, with ids and update times, paged as the app asks. Also the
// quick-upload store (ei-commons-logic/quickUpload/*): a sent file's URL by its MD5, which a chat
// sending the same file again reads instead of uploading it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaBackend {

    private static final Object LOCK = new Object();
    private static final List<Map<String, Object>> collections = new ArrayList<>();
    private static final Map<String, String> quickUploads = new HashMap<>();
    private static int seq = 0;

    private MediaBackend() {
    }

    /** No favourites. */
    public static void reset() {
        synchronized (LOCK) {
            collections.clear();
        }
    }

    static void register() {
        LocalBackend.route("ei-im-logic/m/collect/add", req -> {
            JsonObject b = req.json();
            synchronized (LOCK) {
                String messageId = str(b, "messageId");
                collections.removeIf(r -> messageId.equals(r.get("messageId")));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", "c" + (++seq));
                r.put("collectType", str(b, "collectType"));
                r.put("messageType", str(b, "messageType"));
                r.put("content", str(b, "content"));
                r.put("extension", str(b, "extension"));
                r.put("messageId", messageId);
                r.put("fromClientType", str(b, "fromClientType"));
                // milliseconds in a string: the favourites list reads it as a long
                r.put("updateTime", String.valueOf(System.currentTimeMillis()));
                collections.add(0, r);
                return null;
            }
        });
        LocalBackend.route("ei-im-logic/m/collect/get", req -> {
            JsonObject b = req.json();
            int page = Math.max(1, Integer.parseInt(str(b, "pageNum", "1")));
            int size = Math.max(1, Integer.parseInt(str(b, "pageSize", "10")));
            synchronized (LOCK) {
                int from = Math.min((page - 1) * size, collections.size());
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("records", new ArrayList<>(collections.subList(from, Math.min(from + size, collections.size()))));
                return data;
            }
        });
        LocalBackend.route("ei-im-logic/m/collect/remove", req -> {
            List<String> ids = new ArrayList<>();
            for (JsonElement e : req.json().getAsJsonArray("collectIds")) ids.add(e.getAsString());
            synchronized (LOCK) {
                collections.removeIf(r -> ids.contains(r.get("id")));
            }
            return null;
        });
        LocalBackend.route("ei-commons-logic/quickUpload/addQuickUploadInfo", req -> {
            JsonObject b = req.json();
            synchronized (LOCK) {
                quickUploads.put(str(b, "fileMd5"), str(b, "fileUrl"));
            }
            return null;
        });
        LocalBackend.route("ei-commons-logic/quickUpload/getQuickUploadInfo", req -> {
            JsonObject b = req.json();
            synchronized (LOCK) {
                String url = quickUploads.get(str(b, "fileMd5"));
                if (url == null) return null;
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("fileName", str(b, "fileName"));
                info.put("fileMd5", str(b, "fileMd5"));
                info.put("fileUrl", url);
                return info;
            }
        });
    }

    private static String str(JsonObject o, String key) {
        return str(o, key, "");
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }
}
