package com.valravia.hubble.sdk.model;

import java.io.Serializable;

/**
 * The app an event comes from. environment 0 is the release deployment, anything else the test one.
 */
public class AppInfo implements Serializable {
    public String type;
    public String version;
    public String channel;
    public String userRole;
    public String userId;
    public String deviceId;
    public DevicePlatform devicePlatform = DevicePlatform.AndroidPhone;
    public int environment;
    public String latitude;
    public String longitude;
    public String cityId;
}
