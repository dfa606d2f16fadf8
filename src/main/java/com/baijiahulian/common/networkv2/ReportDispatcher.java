package com.baijiahulian.common.networkv2;

import java.util.HashMap;

/**
 * Passes interceptor reports on to the ReportListener set with NetworkClientBuilder.setErrorHandler;
 * a listener that throws does not break the request.
 */
public class ReportDispatcher {
    private final ReportListener listener;

    public ReportDispatcher(ReportListener listener) {
        this.listener = listener;
    }

    public void report(String url, int code, String message, long tookMs) {
        if (listener == null) return;
        HashMap<String, String> body = new HashMap<>();
        body.put("url", url);
        body.put("response_time", String.valueOf(tookMs));
        body.put("result_httpcode", String.valueOf(code));
        body.put("result_error_msg", message == null ? "" : message);
        try {
            listener.onReport(code, message, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
