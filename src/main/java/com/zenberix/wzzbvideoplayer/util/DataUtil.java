/*
 * Builds a DirectVideoItem from one session's OldVideoInfo.VideoInfo, copying its ids and signal
 * URL and reading entity type, offline flag and start time from the optional params. It then
 * collects one URL per playback video and takes the largest duration and size among them.
 */
package com.zenberix.wzzbvideoplayer.util;

import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.bean.OldVideoInfo;

/**
 * Turns the download info of one session (pre-, in- or post-class) into the item the player plays.
 */
public class DataUtil {
    /**
     * @return null when the session has no video
     */
    public static DirectVideoItem convertToNewVideoItem(OldVideoInfo.VideoInfo info, VideoInfoParams params) {
        if (info == null || info.playbackVideos == null || info.playbackVideos.length == 0) {
            return null;
        }
        DirectVideoItem item = new DirectVideoItem();
        item.groupId = info.groupId;
        item.roomId = info.roomId;
        item.partnerId = info.partnerId;
        item.sessionId = info.sessionId;
        item.vid = info.videoId;
        item.pureVideo = info.pureVideo;
        item.videoSignal = info.videoSignalUrl;
        // A null params gives a null entity type and isOffline false.
        item.entityType = params == null ? null : params.getEntityType();
        item.isOffline = params != null && params.isOffline();
        // A start time of zero or less is not copied, so the item keeps its own default.
        if (params != null && params.startTime > 0) {
            item.startTime = params.startTime;
        }
        // URLs keep the order of playbackVideos. Duration and size are maxima, not sums: durations
        // 100 and 250 give 250.
        item.urls = new String[info.playbackVideos.length];
        for (int i = 0; i < info.playbackVideos.length; i++) {
            OldVideoInfo.PlaybackVideos video = info.playbackVideos[i];
            item.urls[i] = video.url;
            item.duration = Math.max(item.duration, video.duration);
            item.size = Math.max(item.size, video.size);
        }
        // The type is the first video's definition only, even when later videos differ.
        item.type = info.playbackVideos[0].definition;
        return item;
    }
}
