/*
 * Device fields with no logic, which Gson writes as the system object of each event, so each field
 * name (Operator with its capital, too) becomes a JSON key. toString shows only a few identity and
 * screen fields.
 */
package com.valravia.hubble.sdk.model;

import java.io.Serializable;

/**
 * The device an event comes from.
 */
public class SystemInfo implements Serializable {
    public String deviceId;
    public String did;
    public String uuid;
    public String imei;
    public String aid;
    public String oaid;
    public String version;
    public String deviceModel;
    public String Operator;
    public String deviceWidth;
    public String deviceHeight;
    public String resolution;
    public float density;
    public boolean root;
    public String cpu_abi;
    public String cpu_abi2;
    public String language;
    public String app_size;

    @Override
    public String toString() {
        return "SystemInfo{deviceId=" + deviceId + ", did=" + did + ", uuid=" + uuid + ", version=" + version
                + ", deviceModel=" + deviceModel + ", resolution=" + resolution + "}";
    }
}
