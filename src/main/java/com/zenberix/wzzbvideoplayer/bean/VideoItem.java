/*
 * Gson base model with a video id, a duration and a PlayInfo of per-quality PlayItem entries;
 * PBRoomData extends it.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

public class VideoItem {

    @SerializedName("video_id")
    public long videoId;

    @SerializedName("duration")
    public long duration;

    @SerializedName("play_info")
    public PlayInfo playInfo;

    public static class PlayInfo {
        @SerializedName("audio")
        public PlayItem audio;

        /**
         * The Java names differ from the JSON keys: low maps to SD, high to HD and superHD to SHD,
         * while 720p and 1080p gain a leading underscore because identifiers cannot start with a
         * digit.
         */
        @SerializedName("low")
        public PlayItem SD;

        @SerializedName("high")
        public PlayItem HD;

        @SerializedName("superHD")
        public PlayItem SHD;

        @SerializedName("720p")
        public PlayItem _720P;

        @SerializedName("1080p")
        public PlayItem _1080P;
    }

}
