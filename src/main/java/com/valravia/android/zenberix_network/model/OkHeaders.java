package com.valravia.android.zenberix_network.model;

import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Request headers in the order they were put; a later value for a key replaces the earlier one.
 */
public class OkHeaders {
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) headers.put(key, value);
    }

    public void put(OkHeaders okHeaders) {
        if (okHeaders != null) headers.putAll(okHeaders.headers);
    }

    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * The device language, e.g. "zh-CN,zh;q=0.8".
     */
    public static String getAcceptLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (TextUtils.isEmpty(language)) return "";
        return TextUtils.isEmpty(country) ? language : language + "-" + country + "," + language + ";q=0.8";
    }

    /**
     * The system http agent, or a plain Android one when the system has none.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : agent.toCharArray()) {
            // header values take printable ASCII only
            if (c > '\u001f' && c < '\u007f') sb.append(c);
        }
        return sb.toString();
    }
}
