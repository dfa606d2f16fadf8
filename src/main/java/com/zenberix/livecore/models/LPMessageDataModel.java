package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * The data part of a chat message: an emoji (key, name) or an image (url, width, height).
 */
public class LPMessageDataModel extends LPDataModel {
    @SerializedName("type")
    public String type;
    @SerializedName("key")
    public String key;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
}
