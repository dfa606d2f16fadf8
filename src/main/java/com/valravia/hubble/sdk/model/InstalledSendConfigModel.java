package com.valravia.hubble.sdk.model;

/**
 * Answer of the send-frequency config call: interval in seconds, and the hours of the day it may run.
 */
public class InstalledSendConfigModel {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public int interval;
        public int beginHour;
        public int endHour;
    }
}
