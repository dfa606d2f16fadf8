/*
 * Pairs a VideoDefinition with its JsonObject extras. Both are set once in the constructor and
 * have no setters, and RuntimeVideoInfo looks entries up by their definition.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.JsonObject;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

public class VideoDefinitionWithExtraInfo {

    private VideoDefinition videoDefinition;
    private JsonObject extra;

    public VideoDefinitionWithExtraInfo(VideoDefinition videoDefinition, JsonObject extra) {
        this.videoDefinition = videoDefinition;
        this.extra = extra;
    }

    public VideoDefinition getVideoDefinition() {
        return videoDefinition;
    }

    public JsonObject getExtra() {
        return extra;
    }
}
