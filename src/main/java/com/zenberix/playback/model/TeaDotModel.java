/*
 * Gson model that reads dots, entity and user numbers from snake_case JSON keys; status has no
 * SerializedName, so Gson maps it to a key named status.
 */
package com.zenberix.playback.model;

import com.google.gson.annotations.SerializedName;

/**
 * 直播快速答题专用
 */
public class TeaDotModel {
    @SerializedName(value = "dot_log")
    public PBDotModel[] dotLog;
    @SerializedName(value = "entity_type")
    public String entityType;
    @SerializedName(value = "user_number")
    public String userNumber;
    @SerializedName(value = "entity_number")
    public String entityNumber;
    @SerializedName("snapshotPrefix")
    public String snapshotPrefix;

    public String status;
}
