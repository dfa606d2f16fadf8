/*
 * Gson model for one dot on the timeline, shown at the given second. Fields with SerializedName
 * map JSON keys. The fields marked Expose with serialize false are left out of the written JSON
 * only when the Gson instance is built to honor Expose.
 */
package com.zenberix.playback.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 直播、回放回答题里一起
 */
public class PBDotModel implements Serializable {
    @SerializedName("second")
    public int second;//显示时间点
    @SerializedName(value = "title")
    public String title;
    @SerializedName(value = "titleType")
    public String titleType;
    @SerializedName("type")
    public String type;

    @Expose(serialize = false)
    public boolean isHide;
    @Expose(serialize = false)
    public JsonObject message;//新的消息
    @Expose(serialize = false)
    public Long id;
    @Expose(serialize = false)
    public float startPosition;
    @Expose(serialize = false)
    public float endPosition;
    @Expose(serialize = false)
    public String snapshotPrefix;
    @Expose(serialize = false)
    public int pointIndex;
    @Expose(serialize = false)
    public String image;
    @Expose(serialize = false)
    public String dotType;
}
