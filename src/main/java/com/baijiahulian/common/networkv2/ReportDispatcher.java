package com.baijiahulian.common.networkv2;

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
        try {
            listener.onReport(url, code, message, tookMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
