package com.valravia.hubble.sdk.model;

/**
 * Answer of the server-time call.
 */
public class TsModel {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public long sysTime;
    }
}
