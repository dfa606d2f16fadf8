/*
 * A single enum constant that checks connectivity afresh on each call, using the application from
 * AppConfig, so AppConfig.init must run first.
 */
package com.ixtavan.ei.library.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtavan.ei.library.config.AppConfig;

/** Whether the device is online now, asked of the connectivity service. */
public enum LiveNetworkMonitor {
    INSTANCE;

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
