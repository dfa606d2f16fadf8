/*
 * Stream status that Gson reads from JSON, with lookups for one user's video or audio entry by
 * user id and type. Both lookups go through find, which never returns null: when nothing matches,
 * callers get a blank entry whose numbers are zero and whose resolution is empty.
 */
package com.zenberix.livecore.wrapper.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The XStream engine's stream status (Room.GetStreamStatus as JSON): one entry per stream.
 */
public class LPXStreamStreamStatus {

    @SerializedName("streams")
    public List<XStreamInfo> streams = new ArrayList<>();

    public static class XStreamInfo {
        @SerializedName("user_id")
        public String userId;
        @SerializedName("type")
        public String type;
        /**
         * Defaults to "" so a blank entry from find reads as empty text rather than null.
         */
        @SerializedName("resolution")
        public String resolution = "";
        @SerializedName("bytes_per_second")
        public long bytesPerSecond;
        @SerializedName("delay")
        public long delay;
        @SerializedName("loss_rate")
        public double lossRate;
    }

    /**
     * Linear scan that returns the first entry whose type and userId both match. For example, with
     * entries (u1, audio) and (u1, video), find("u1", "video") returns the second.
     */
    private XStreamInfo find(String userId, String type) {
        // streams can be null if the JSON sets it to null, so a null list is treated as having no
        // entries.
        if (streams != null) {
            for (XStreamInfo info : streams) {
                // type is always a literal here, so an entry whose type is null just fails the
                // match. A null userId never matches anything.
                if (type.equals(info.type) && userId != null && userId.equals(info.userId)) {
                    return info;
                }
            }
        }
        // A new object on each miss, so values written to it are not kept in streams.
        return new XStreamInfo();
    }

    /** The user's video stream, or an empty entry when it is not there. */
    public XStreamInfo getUserVideoXStreamInfo(String userId) {
        return find(userId, "video");
    }

    public XStreamInfo getUserAudioXStreamInfo(String userId) {
        return find(userId, "audio");
    }
}
