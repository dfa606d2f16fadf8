package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of a chat message: an emoji (key, url) or an image (url, size).
 */
public class PBMsgDataModel extends BaseDataModel {
    @SerializedName("type")
    public String type;
    @SerializedName("key")
    public String key;
    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("name")
    public String name;
}
