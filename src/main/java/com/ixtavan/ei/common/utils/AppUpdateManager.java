/*
 * Gives one shared helper for app upgrade checks. It asks a remote toggle service for the
 * version-control setting, compares dotted version strings, and records, per user and per version,
 * that the upgrade dialog was already shown. The mark lives in the private preferences file
 * app_update_data, so saveDialogMark followed by getDialogMark for the same version and user
 * returns true.
 */
package com.ixtavan.ei.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.rock.RockClient;
import com.ixtavan.rock.ToggleCallback;

/**
 * 版本更新管理器
 */
public class AppUpdateManager {
    private static AppUpdateManager instance;

    private AppUpdateManager() {

    }

    public static synchronized AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }

        return instance;
    }

    /**
     * Only the log line differs by environment; both ask for the toggle keyed
     * version_control_android and pass the given callback along.
     */
    public void getToggleAsync(ToggleCallback callback) {
        if (AppConfig.INSTANCE.isProduceEnv()) {
            Blog.d("AppUpgradeDialogFragment","生产环境");
        } else {
            Blog.d("AppUpgradeDialogFragment","非生产环境");
        }
        RockClient.getInstance().getToggleAsync("version_control_android",
                callback);
    }

    public void saveDialogMark(String version) {
        //保存标志，只弹一次
        SharedPreferences.Editor sharedPreferencesEditor
                = AppConfig.INSTANCE.getApplication().getSharedPreferences("app_update_data", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putBoolean(getDialogMarkKey(version), true);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // an immediate getDialogMark already sees true.
        sharedPreferencesEditor.apply();
    }

    public boolean getDialogMark(String version) {
        return AppConfig.INSTANCE.getApplication().getSharedPreferences("app_update_data", Context.MODE_PRIVATE)
                .getBoolean(getDialogMarkKey(version), false);
    }

    private String getDialogMarkKey(String version) {
        // Joins the version with the current user's display number, e.g. version 2.3 gives
        // appVersion2.3_ followed by that number, so each user gets a separate mark per version.
        return "appVersion" + version + "_" + AuthManager.getInstance().getCurrentUserInfo().getDisplayNumber();
    }

    /**
     * 比较版本号
     *
     * @return true - 有新版本
     */
    public boolean compareVersion(String localVersion, String netData) {
        if (TextUtils.isEmpty(netData) || TextUtils.isEmpty(localVersion)) {
            return false;
        }

        String[] localArray = localVersion.split("\\.");
        String[] netDataArray = netData.split("\\.");
        Blog.d("AppUpgradeDialogFragment","localArray:" + localArray.length);
        Blog.d("AppUpgradeDialogFragment","netDataArray:" + netDataArray.length);
        // With as many or more local segments, only the net version's segments are compared, so
        // 1.2.0 against 1.2 is false. Segments compare as integers, so 1.10 against 1.9 is false.
        // A non-numeric segment makes Integer.parseInt throw NumberFormatException.
        if (localArray.length >= netDataArray.length) {
            for (int i = 0; i < netDataArray.length; i++) {
                int localVer = Integer.parseInt(localArray[i]);
                int newVer = Integer.parseInt(netDataArray[i]);

                if (localVer < newVer) {
                    return true;
                }
                if (localVer > newVer) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < localArray.length; i++) {
                int localVer = Integer.parseInt(localArray[i]);
                int newVer = Integer.parseInt(netDataArray[i]);

                if (localVer > newVer) {
                    return false;
                }
                if (localVer < newVer) {
                    return true;
                }
            }

            // The net version has more segments and the shared ones are equal, so it counts as
            // newer only if an extra segment is not zero: "1.2" vs "1.2.1" is true, and "1.2" vs "1.2.0" is false.
            for (int i = localArray.length; i < netDataArray.length; i++) {
                if (!netDataArray[i].matches("0+")) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

}
