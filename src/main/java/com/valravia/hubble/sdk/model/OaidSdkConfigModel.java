package com.valravia.hubble.sdk.model;

/**
 * Answer of the device-info collect switch call: allowFlag 1 turns the OAID SDK on.
 */
public class OaidSdkConfigModel {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public int allowFlag;
    }
}
