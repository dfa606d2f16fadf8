/*
 * Resolves hostnames for the networking library's NetworkApi hook. Each successful answer is kept
 * both in an in-memory map and as JSON in SharedPreferences, and the stored copy is served when a
 * fresh lookup throws UnknownHostException. One lazily created instance is shared, and init must
 * run before lookup because lookup uses the preferences and the map that init creates. addUrl
 * picks one host out of a URL, and getDnsAddress reports the addresses last recorded for that
 * host.
 */
package com.zenberix.livecore.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2.cookie.NetworkApi;
import com.zenberix.livecore.utils.LPJsonUtils;
import com.zenberix.livecore.wrapper.model.LPInetAddressModel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * DNS 解析代理，解析结果缓存到 SharedPreferences，解析失败时使用缓存
 */

public class ZenberixDNS implements NetworkApi {
    private static final String TAG = "ZenberixDNS";
    private String rsUrl;
    private HashMap<String, List<InetAddress>> dnsAddress;
    private SharedPreferences sp;

    private static ZenberixDNS zenberixDNS;

    public static ZenberixDNS getInstance() {
        if (zenberixDNS == null) {
            zenberixDNS = new ZenberixDNS();
        }
        return zenberixDNS;
    }

    private ZenberixDNS() {}

    /**
     * 添加url，记录其中的主机名
     */
    public void addUrl(String url) {
        try {
            rsUrl = url.split("//")[1].split("[:/]")[0];
        } catch (Exception e) {
            rsUrl = "";
            e.printStackTrace();
        }
    }

    /**
     * 获取 dns 解析 ip
     */
    public StringBuffer getDnsAddress() {
        StringBuffer buffer = new StringBuffer();
        // The result is empty if init has not run or this host was never looked up. Each
        // InetAddress is appended through its toString and followed by a comma, so a non-empty
        // result ends with a trailing comma.
        if (dnsAddress != null && dnsAddress.get(rsUrl) != null) {
            for (int i = 0; i < dnsAddress.get(rsUrl).size(); i++) {
                buffer.append(dnsAddress.get(rsUrl).get(i));
                buffer.append(",");
            }
        }
        return buffer;
    }


    public ZenberixDNS init(Context context) {
        // Both null checks make repeated init calls harmless, and only the first context is used
        // to open the preferences.
        if (sp == null) {
            sp = context.getSharedPreferences("ZenberixDNS", Context.MODE_PRIVATE);
        }
        if (dnsAddress == null) dnsAddress = new HashMap<>();
        return this;
    }

    /**
     * Resolves the hostname, falling back to the cached result when resolution fails.
     *
     * @param hostname the String hostname to resolve.
     * @return List of the InetAddresses matching the argument String.
     * @throws UnknownHostException when there is no matching InetAddress.
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Null or empty names are rejected before any resolving or cache read.
        if (TextUtils.isEmpty(hostname)) {
            throw new UnknownHostException("hostname == null");

        }
        try {
            List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(hostname));
            LPInetAddressModel addressModel = new LPInetAddressModel();
            addressModel.inetAddressList = inetAddresses;
            // The live answer is saved before it is returned so that a later failed lookup can
            // fall back to it; apply writes asynchronously.
            sp.edit().putString(hostname, String.valueOf(LPJsonUtils.toJsonObject(addressModel)))
                    .apply();
            synchronized (this) {
                dnsAddress.put(hostname, inetAddresses);
            }
            return inetAddresses;
        } catch (NullPointerException e) {
            UnknownHostException u = new UnknownHostException(
                    "Broken system behaviour for dns lookup of " + hostname);
            u.initCause(e);
            throw u;
        } catch (UnknownHostException e) {
            // Falls back to the last saved answer for this exact hostname; if none is saved, the
            // original exception is rethrown.
            final String value = sp.getString(hostname, null);
            if (value == null) {
                throw e;
            }
            LPInetAddressModel addressModel = LPJsonUtils
                    .parseString(value, LPInetAddressModel.class);
            // The cached list also replaces the map entry, so getDnsAddress reports what was
            // actually returned.
            synchronized (this) {
                dnsAddress.put(hostname, addressModel.inetAddressList);
            }
            return addressModel.inetAddressList;
        }
    }
}
