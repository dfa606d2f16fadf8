/*
 * The first construction in a process loads the id from private preferences, or creates and stores
 * a random UUID. Later constructions reuse the static value, so every instance returns the same
 * id.
 */
package com.zenberix.livecore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A device id made once and kept in the app's preferences.
 */
public class LPDeviceUuidFactory {
    private static final String PREFS = "lp_device_id";
    private static final String KEY = "device_id";
    public static String deviceId;

    public LPDeviceUuidFactory(Context context) {
        if (deviceId == null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            deviceId = sp.getString(KEY, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // apply writes in the background, and the static field already holds the id, so
                // this process does not wait for the write.
                sp.edit().putString(KEY, deviceId).apply();
            }
        }
    }

    public String getDeviceUuid() {
        return deviceId;
    }
}
