/*
 * Holds the code and msg fields Gson reads from each monitored response body.
 */
package com.valravia.android.zenberix_network.interceptor;

import com.google.gson.annotations.SerializedName;

public class NetMonitorModel {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String message;
}
