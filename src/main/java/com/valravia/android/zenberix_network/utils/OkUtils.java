/*
 * Helpers for building OkHttp requests and delivering results. Query params are merged into a URL
 * through Android's Uri builder, and headers are copied onto a Request.Builder. Runnables are
 * routed to the main thread through OkCore's shared handler.
 */
package com.valravia.android.zenberix_network.utils;

import android.net.Uri;
import android.os.Looper;

import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.model.OkHeaders;

import java.util.Map;

import okhttp3.Request;

public class OkUtils {

    /**
     * Adds the params to the url's query (encoded), keeping what the url already has.
     */
    public static String appendParams(String url, Map<String, String> params) {
        // A null url, or a null or empty map, returns the url untouched without parsing it.
        if (url == null || params == null || params.isEmpty()) return url;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // appendQueryParameter encodes each key and value and adds them after the existing
            // query, so a repeated key appears twice: ?a=1 plus {a:2} gives ?a=1&a=2.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    public static Request.Builder appendHeaders(Request.Builder builder, OkHeaders headers) {
        if (headers == null || headers.getHeaders().isEmpty()) return builder;
        for (Map.Entry<String, String> entry : headers.getHeaders().entrySet()) {
            // header() replaces any value already set under the same name instead of adding a
            // second one.
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; from any other thread
        // it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            OkCore.getInstance().getHandler().post(runnable);
        }
    }
}
