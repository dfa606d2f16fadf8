/*
 * Pairs a VideoDefinition with a play URL read from the url key and an untyped JsonObject of extra
 * data.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

public class OnlineStreamItem {

    public VideoDefinition definition;

    @SerializedName("url")
    public String playUrl;

    public JsonObject extra;

}
