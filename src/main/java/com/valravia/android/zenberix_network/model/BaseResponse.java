package com.valravia.android.zenberix_network.model;

import com.google.gson.v.c_2;

public class BaseResponse<T> {

    @c_2("code")
    public int code;

    @c_2("msg")
    public String msg;

    @c_2("data")
    public T data;

    /**
     * The method's T shadows the class T, so the cast is unchecked and a wrong type fails only
     * where the caller assigns it.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }
}
