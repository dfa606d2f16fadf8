/*
 * Video definition settings read by Gson: bitrate, size and maximum frame rate from the def_ keys,
 * the spatial layer count, and xstream_configs held as a plain string.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPLiveDefinition {
    @SerializedName("def_bitrate")
    public int bitrate;
    @SerializedName("def_height")
    public int height;
    @SerializedName("def_width")
    public int width;
    @SerializedName("def_max_fps")
    public int max_fps;
    @SerializedName("spatial_layers")
    public int spatialLayers;
    @SerializedName("xstream_configs")
    public String xstreamConfigs;

}
