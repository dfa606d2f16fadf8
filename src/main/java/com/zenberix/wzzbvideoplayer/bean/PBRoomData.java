/*
 * Extends the VideoItem fields with a signal file, a snapshot index and prefix, and a group id,
 * all read by Gson.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

/**
 * PB 的直播间模型
 */

public class PBRoomData extends VideoItem {

    @SerializedName("signal")
    public Signal signal;

    public static class FileUrl {
        public String name;
        public String url;
    }

    public static class Signal {
        public FileUrl all;
    }

    @SerializedName("player_index")
    public String[] snapshotIndex;

    @SerializedName("snapshot_prefix")
    public String snapshotPrefix;

    /**
     * group_id is read as an int here, while DirectVideoItem reads the same key as a String.
     */
    @SerializedName("group_id")
    public int group;
}
