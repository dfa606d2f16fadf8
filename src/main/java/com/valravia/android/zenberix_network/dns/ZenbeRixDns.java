package com.valravia.android.zenberix_network.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.valravia.android.zenberix_network.OkCore;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZenbeRixDns implements Dns {

    private static final String TAG = "ZenberixDNS";
    private static final String ZENBERIX_ENABLE_HTTP_DNS = "zenberix_enable_http_dns";

    private boolean isEnableHttpDns;

    private static class Holder {
        public static ZenbeRixDns INSTANCE = new ZenbeRixDns();
    }

    private OnHttpDnsLookUpCallback callBack;
    private SharedPreferences sp;

    /**
     * Runs on the first getInstance(). OkCore must already hold a Context by then, and the flag is
     * read only here.
     */
    ZenbeRixDns() {
        if (sp == null) {
            sp = OkCore.getInstance().getContext()
                    .getSharedPreferences(TAG, Context.MODE_PRIVATE);
            isEnableHttpDns = sp.getBoolean(ZENBERIX_ENABLE_HTTP_DNS, false);
            if (isEnableHttpDns)
                Log.d(TAG, "enable http dns");
            else
                Log.d(TAG, "unEnable http dns");
        }
    }

    public static ZenbeRixDns getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isEnableHttpDns() {
        return isEnableHttpDns;
    }

    @Override
    public List<InetAddress> lookup(String s) throws UnknownHostException {

        // An empty host name is rejected the same way as null.
        if (TextUtils.isEmpty(s))
            throw new UnknownHostException("hostname == null");

        Log.d(TAG, "look up host : " + s);

        List<InetAddress> list = new ArrayList<>();
        String[] ips = null;

        // The callback is consulted only when it is set and the flag is on. A null or empty result
        // falls back to Dns.SYSTEM.
        if (null != callBack && isEnableHttpDns)
            ips = callBack.lookUp(s);

        if (null != ips && ips.length > 0) {
            for (String ip : ips) {
                try {
                    Log.d(TAG, "ip : " + ip);
                    // Addresses from every returned entry are concatenated in callback order.
                    list.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
                } catch (UnknownHostException ex) {
                    // Fall back to the system DNS.
                    Log.d(TAG, "occur exception : " + ex + " turn to local ip to connect");
                    // One unresolvable entry discards addresses already collected and resolves the
                    // whole host through Dns.SYSTEM instead.
                    return Dns.SYSTEM.lookup(s);
                }
            }

            return list;

        } else {
            Log.d(TAG, "turn to local ip to connect");
            // Fall back to the system DNS.
            return Dns.SYSTEM.lookup(s);
        }
    }

    public void setIsEnableHttpDns(boolean isEnableHttpDns) {
        // The stored preference and the isEnableHttpDns field both change, so later lookups use
        // the new setting at once.
        this.isEnableHttpDns = isEnableHttpDns;
        this.sp.edit().putBoolean(ZENBERIX_ENABLE_HTTP_DNS, isEnableHttpDns).apply();
    }

    public void setOnHttpDnsLookUpCallback(OnHttpDnsLookUpCallback callback) {
        this.callBack = callback;
    }

    public interface OnHttpDnsLookUpCallback {
        String[] lookUp(String hostname);
    }
}
