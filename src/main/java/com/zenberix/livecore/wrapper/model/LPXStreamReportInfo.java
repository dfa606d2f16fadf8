/*
 * Gson model for a stream report. Each public String field is serialized under the key in its
 * annotation, so renaming a Java field leaves the JSON key unchanged, while editing an annotation
 * changes the wire format. Fields left null are skipped by Gson's default settings.
 */
package com.zenberix.livecore.wrapper.model;

import com.google.gson.annotations.SerializedName;

public class LPXStreamReportInfo {
    @SerializedName("runtime_info_audiopktlost")
    public String runtimeInfoAudiopktlost;
    @SerializedName("runtime_info_videopktlost")
    public String runtimeInfoVideopktlost;
    @SerializedName("runtime_info_audiobuffer")
    public String runtimeInfoAudiobuffer;
    @SerializedName("use_udp")
    public String useUdp;
    @SerializedName("ls")
    public String ls;
    @SerializedName("tech")
    public String tech;
    @SerializedName("techTag")
    public String techTag;
    @SerializedName("cdn")
    public String cdn;
    @SerializedName("cdnTag")
    public String cdnTag;
    @SerializedName("runtime_info_videobuffer")
    public String runtimeInfoVideobuffer;
    @SerializedName("runtime_info_initbuffer")
    public String runtimeInfoInitbuffer;
    @SerializedName("runtime_info_fps")
    public String runtimeInfoFps;
}
