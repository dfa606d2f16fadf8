/*
 * A serializable pair of a definition and a stream path, created empty for Gson or filled through
 * the two-argument constructor.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

import java.io.Serializable;

/**
 * One stream URL of a video, in one definition.
 */
public class DirectStreamItem implements Serializable {
    public VideoDefinition definition;
    /**
     * The path maps to the JSON key "url". The definition field has no SerializedName, so Gson
     * uses its field name.
     */
    @SerializedName("url")
    public String path;

    public DirectStreamItem() {
    }

    public DirectStreamItem(VideoDefinition definition, String path) {
        this.definition = definition;
        this.path = path;
    }
}
