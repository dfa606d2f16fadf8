/*
 * Keeps static network state for the uploader: an app context, a listener, one connectivity
 * receiver, the allowed type bits and the restrict switch. registerNetworkReceiver must run first,
 * because isWifi and isConnected read through the saved context and return false without it.
 * isConnected maps the active network to one type bit and checks it against the allowed bits.
 */
package com.valravia.hubble.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;

/**
 * Network state for the upload rules: which network types may report (HubbleStatisticsSDK.Network
 * bits) and whether reporting is restricted to them.
 */
public class NetworkUtil {

    public interface OnNetworkStateChange {
        void onNetworkStateChange();
    }

    private static Context appContext;
    private static int networkType = HubbleStatisticsSDK.Network.REPORT_ALL;
    private static boolean restrictNetwork;
    private static BroadcastReceiver receiver;
    private static OnNetworkStateChange listener;

    public static void registerNetworkReceiver(Context context, OnNetworkStateChange onChange) {
        appContext = context.getApplicationContext();
        // A null listener keeps the previous one, while a new one replaces it even when a receiver
        // is already registered.
        if (onChange != null) listener = onChange;
        // While a receiver is registered, later calls only update the context and the listener.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The static listener is read at each broadcast, so the latest one set is the one
                // called.
                if (listener != null) listener.onNetworkStateChange();
            }
        };
        appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregisterNetworkReceiver() {
        if (receiver != null && appContext != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // the exception is swallowed so the fields are still cleared.
                appContext.unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
        receiver = null;
        listener = null;
    }

    public static void setNetworkType(int type) {
        networkType = type;
    }

    public static int getNetworkType() {
        return networkType;
    }

    public static void setRestrictNetwork(boolean restrict) {
        restrictNetwork = restrict;
    }

    public static boolean isRestrictNetwork() {
        return restrictNetwork;
    }

    private static NetworkInfo activeInfo() {
        if (appContext == null) return null;
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Connected, and when restricted, on a network type that may report.
     */
    public static boolean isConnected() {
        NetworkInfo info = activeInfo();
        if (info == null || !info.isConnected()) return false;
        // With the restriction off, any connection counts. With it on, allowed bits WIFI|4G and a
        // device on LTE give a non-zero AND, so the check passes.
        return !restrictNetwork || (currentType(info) & networkType) != 0;
    }

    private static int currentType(NetworkInfo info) {
        // Wi-Fi is decided by network type, and everything else falls through to the mobile
        // subtype.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return HubbleStatisticsSDK.Network.REPORT_WIFI;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return HubbleStatisticsSDK.Network.REPORT_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return HubbleStatisticsSDK.Network.REPORT_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return HubbleStatisticsSDK.Network.REPORT_5G;
            default:
                // Any subtype not listed, unknown ones included, counts as 3G.
                return HubbleStatisticsSDK.Network.REPORT_3G;
        }
    }
}
