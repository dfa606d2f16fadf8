// Stand-in for Meituan's Logan (not served): its default uploader, POSTing one day file to a URL.
package com.dianping.logan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** POSTs the file's bytes to the URL with the request headers; the callback gets status and body. */
public class SendLogDefaultRunnable extends SendLogRunnable {
    private String url;
    private final Map<String, String> headers = new HashMap<>();
    private SendLogCallback callback;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequestHeader(Map<String, String> headers) {
        this.headers.clear();
        if (headers != null) this.headers.putAll(headers);
    }

    public void setSendLogCallback(SendLogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void sendLog(File logFile) {
        int status = -1;
        byte[] data = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(logFile)) {
                in.transferTo(out);
            }
            status = conn.getResponseCode();
            InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (body != null) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (InputStream in = body) {
                    in.transferTo(b);
                }
                data = b.toByteArray();
            }
        } catch (Exception e) {
            status = -1;
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (callback != null) callback.onLogSendCompleted(status, data);
        finish();
    }
}
