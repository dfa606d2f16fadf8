/*
 * Holds one feedback entry: partner and room, content and telephone, clazz_info, and the device
 * and app versions. All are strings under the JSON keys their @SerializedName gives.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPFeedbackInfo extends LPDataModel {
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("content")
    public String content;
    @SerializedName("telephone")
    public String telephone;
    @SerializedName("clazz_info")
    public String clazzInfo;
    @SerializedName("device_version")
    public String deviceVersion;
    @SerializedName("app_version")
    public String appVersion;
}
