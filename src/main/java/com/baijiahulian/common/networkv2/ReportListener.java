package com.baijiahulian.common.networkv2;

/**
 * Told about failed or slow requests by the client's interceptors.
 */
public interface ReportListener {
    void onReport(String url, int code, String message, long tookMs);
}
