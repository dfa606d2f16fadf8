// Stand-in for the feature-toggle client (Rock, whose server is not to be had here): it answers from
// local settings, the preferences file "rock_toggles" (one JSON entry per toggle name:
// {"isAllow":true,"params":{"k":"v"}}), read at init and written by setToggle. A toggle not set is off.
package com.ixtavan.rock;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixtavan.rock.http.pojo.Toggle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RockClient {

    private static final RockClient DEFAULT = new RockClient();
    private static final String PREFS = "rock_toggles";

    private final Map<String, Toggle> toggles = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();
    private SharedPreferences prefs;

    public static RockClient getDefault() {
        return DEFAULT;
    }

    public static RockClient getInstance() {
        return DEFAULT;
    }

    /** Reads the toggles kept in the local settings. */
    public synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        toggles.clear();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            try {
                Toggle t = gson.fromJson(String.valueOf(e.getValue()), Toggle.class);
                t.name = e.getKey();
                toggles.put(e.getKey(), t);
            } catch (Exception ignored) {
            }
        }
    }

    /** Sets a toggle in the local settings. */
    public synchronized void setToggle(String name, boolean allow, Map<String, String> params) {
        Toggle t = new Toggle(name, allow, params);
        toggles.put(name, t);
        if (prefs != null) prefs.edit().putString(name, gson.toJson(t)).commit();
    }

    public Toggle getToggle(String name) {
        Toggle t = toggles.get(name);
        return t != null ? t : new Toggle(name, false, null);
    }

    /** Answers on a worker thread, as the networked client does. */
    public void getToggleAsync(final String name, final ToggleCallback callback) {
        executor.execute(() -> callback.onSuccess(getToggle(name)));
    }
}
