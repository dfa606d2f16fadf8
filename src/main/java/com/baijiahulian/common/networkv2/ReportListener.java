package com.baijiahulian.common.networkv2;

import java.util.HashMap;

/**
 * Told about failed requests by the client's interceptors: the code (HTTP status, or -1 when no answer
 * came), the message, and the report fields (url, response_time, result_httpcode, result_error_msg).
 */
public interface ReportListener {
    void onReport(int errorCode, String errorMessage, HashMap<String, String> body);
}
