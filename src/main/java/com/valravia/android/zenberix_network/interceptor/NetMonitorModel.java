package com.valravia.android.zenberix_network.interceptor;

import com.google.gson.v.c_2;

/**
 * Body fields read by NetMonitorInterceptor; code 0 blanks the logged message.
 */
public class NetMonitorModel {
    @c_2("code")
    public int code;
    @c_2("msg")
    public String message;
}
