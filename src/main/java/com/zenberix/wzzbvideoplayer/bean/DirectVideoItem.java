/*
 * Describes one playable video as Gson maps it from JSON: play URLs, room, group, partner and
 * session ids, snapshot data and a start offset. needReq reports whether urls still has to be
 * fetched, reSetUrls stores fetched URLs, and resetStartTime puts startTime back to its -1
 * default.
 */
package com.zenberix.wzzbvideoplayer.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DirectVideoItem implements Serializable {

    /**
     * Fixed stream id for Java serialization; changing it makes instances serialized earlier fail
     * to deserialize.
     */
    private static final long serialVersionUID = 5002009728837435190L;
    @SerializedName("group_id")
    public String groupId;
    public String entityType;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("session_id")
    public int sessionId;
    public String vid;
    public int duration;
    @SerializedName("size")
    public long size;
    @SerializedName("type")
    public String type;
    @SerializedName("urls")
    public String[] urls;
    public boolean isOffline;
    @SerializedName("pure_video")
    public int pureVideo;
    @SerializedName("video_signal")
    public String videoSignal;
    public String snapshotPrefix;
    public String[] snapshotPlayerIndex;
    /**
     * -1 is the unset value that resetStartTime restores; it stays -1 when the JSON has no
     * startTime key, because Gson runs the field initializer through the default constructor.
     */
    public int startTime = -1;

    public int getStartTime() {
        return startTime;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String[] getUrls() {
        return urls;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public int isPureVideo() {
        return pureVideo;
    }

    public String getVideoSignal() {
        return videoSignal;
    }

    /**
     * urls 为空时需要请求
     */
    public boolean needReq() {
        // True for both a null and a zero-length array; an array that holds only null or empty
        // strings still counts as present.
        return (null == urls || urls.length <= 0);
    }

    /**
     * 重置 startTime
     */
    public void resetStartTime() {
        this.startTime = -1;
    }

    public void reSetUrls(String[] urls) {
        this.urls = urls;
    }

    public String[] getSnapshotPlayIndex() {
        return snapshotPlayerIndex;
    }

    public String getSnapshotPrefix() {
        return snapshotPrefix;
    }

    public String getVid() {
        // A null or empty vid is returned as "0", so this getter never returns null or an empty
        // string.
        return TextUtils.isEmpty(vid) ? "0" : vid;
    }
}
