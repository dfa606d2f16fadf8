/*
 * A Gson model of a playback response with code, msg and pre_class, in_class and post_class
 * blocks. Unlike GTOldVideoInfo, its inner keys are camelCase, such as playbackVideos and
 * videoSignalUrl. Absent keys leave object fields null and numeric fields 0.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

public class OldVideoInfo {

    public long code;

    public String msg;

    @SerializedName("pre_class")
    public VideoInfo preClass;

    @SerializedName("in_class")
    public VideoInfo inClass;

    @SerializedName("post_class")
    public VideoInfo postClass;

    public static class VideoInfo {

        @SerializedName("pureVideo")
        public int pureVideo;

        @SerializedName("videoSignalUrl")
        public String videoSignalUrl;

        /**
         * A flat array of sources rather than one field per resolution, so the definition string
         * on each entry is what tells them apart.
         */
        @SerializedName("playbackVideos")
        public PlaybackVideos[] playbackVideos;

        @SerializedName("playbackPackage")
        public PlaybackPackage playbackPackage;

        @SerializedName("videoId")
        public String videoId;

        @SerializedName("roomId")
        public String roomId;

        @SerializedName("groupId")
        public String groupId;

        @SerializedName("partnerId")
        public String partnerId;

        @SerializedName("sessionId")
        public int sessionId;
    }

    public static class PlaybackPackage {
        @SerializedName("url")
        public String url;
    }

    /**
     * One source holds size, width and height, the CDN name, a definition label, the url and a
     * duration.
     */
    public static class PlaybackVideos {
        @SerializedName("size")
        public long size;

        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;

        @SerializedName("cdn")
        public String cdn;

        @SerializedName("definition")
        public String definition;

        @SerializedName("url")
        public String url;

        @SerializedName("duration")
        public int duration;
    }
}
