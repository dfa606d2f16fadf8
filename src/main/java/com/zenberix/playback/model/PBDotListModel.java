/*
 * Gson model holding an array of dots and the snapshot prefix they share.
 */
package com.zenberix.playback.model;

import com.google.gson.annotations.SerializedName;

/**
 * 直播、回放回答题里一起
 */
public class PBDotListModel {
    @SerializedName("dotLog")
    public PBDotModel[] dotLog;
    @SerializedName("snapshotPrefix")
    public String snapshotPrefix;
}
