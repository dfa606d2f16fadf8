// Stand-in for the JSON helper library (external.json.util) the chat's MessageHelper calls; not served.
package external.json.util;

import com.google.gson.Gson;

public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {}

    public static String toJson(Object o) { return GSON.toJson(o); }

    public static <T> T parse(String json, Class<T> c) { return GSON.fromJson(json, c); }
}
