/*
 * Tells whether the device has a connected active network.
 */
package com.valravia.android.zenberix_download.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateUtil {

    public static boolean isConnect(Context context) {
        // False for a null context, a missing ConnectivityManager or no active network; otherwise
        // the active network's connected state.
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
