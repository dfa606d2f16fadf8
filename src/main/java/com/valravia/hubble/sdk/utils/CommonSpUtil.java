/*
 * Each instance wraps the hubble_common preferences, storing objects as Gson JSON strings and
 * timestamps as longs. Each write goes through apply, so it is queued and returns before it
 * reaches disk.
 */
package com.valravia.hubble.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.SystemInfo;

/**
 * What the upload process keeps between runs: the last app and device info, and when the
 * fingerprint and app list were last sent.
 */
public class CommonSpUtil {
    private static final String NAME = "hubble_common";
    private final SharedPreferences sp;

    public CommonSpUtil(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public AppInfo getAppInfo() {
        return read("app_info", AppInfo.class);
    }

    public void saveAppInfo(AppInfo appInfo) {
        write("app_info", appInfo);
    }

    public SystemInfo getSystemInfo() {
        return read("system_info", SystemInfo.class);
    }

    public void saveSystemInfo(SystemInfo systemInfo) {
        write("system_info", systemInfo);
    }

    public boolean getFirstTimeAllowDataCollection() {
        // True when the flag has never been saved, so a fresh install counts as the first time.
        return sp.getBoolean("first_allow_collection", true);
    }

    public void saveFirstTimeAllowDataCollection(boolean first) {
        sp.edit().putBoolean("first_allow_collection", first).apply();
    }

    public long getLastDeviceInfoSendTs() {
        // 0 when never saved.
        return sp.getLong("last_device_info_ts", 0);
    }

    public void saveLastDeviceInfoSendTs(long ts) {
        sp.edit().putLong("last_device_info_ts", ts).apply();
    }

    public long getLastInstalledListSendTs() {
        return sp.getLong("last_installed_ts", 0);
    }

    public void saveLastInstalledListSendTs(long ts) {
        sp.edit().putLong("last_installed_ts", ts).apply();
    }

    private <T> T read(String key, Class<T> clazz) {
        String json = sp.getString(key, null);
        if (json == null) return null;
        try {
            return GsonUtil.getGson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    private void write(String key, Object value) {
        // Writing null puts a null string, which SharedPreferences treats as removing the key, so
        // read then returns null.
        sp.edit().putString(key, value == null ? null : GsonUtil.getGson().toJson(value)).apply();
    }
}
