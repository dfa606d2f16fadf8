/*
 * Holds a decoded response envelope (an integer code, message text and a generic payload), mapped
 * from the JSON keys code, msg and data by Gson.
 */
package com.valravia.android.zenberix_network.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public T data;

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }
}
