/*
 * Supplies playback details from the SessionInfo records carried by a VideoItem. makeDataSource
 * has to run after the item and the request params are set: it takes the item's current session
 * and its session list, fixes the definition at 720P and takes the signal url from the session.
 * After that, the CDN, ids, tag and next session come from the session, while lesson, course,
 * user, device, start time, title and offline state come from the request params. release drops
 * only the runtime info.
 */
package com.zenberix.wzzbvideoplayer.datahelper;

import android.text.TextUtils;

import com.valravia.android.zenberix_download.model.SessionInfo;
import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.bean.RuntimeVideoInfo;
import com.zenberix.wzzbvideoplayer.bean.VideoItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

import java.util.List;

public class CacheVideoDataSourceHelper extends ZenbeRixDataSource {
    private SessionInfo sessionInfo;
    private List<SessionInfo> sessionInfos;

    @Override
    public void setVideoItem(VideoItem videoItem) {
        super.setVideoItem(videoItem);
    }

    @Override
    public void makeDataSource() {
        // Every session getter below reads these two fields, so calling one before makeDataSource
        // throws NullPointerException.
        sessionInfo = runtimeVideoInfo.getVideoItem().sessionInfo;
        sessionInfos = runtimeVideoInfo.getVideoItem().sessionInfos;
        // The definition is fixed at 720P for this source, whatever the item offers.
        runtimeVideoInfo.setDefinition(VideoDefinition._720P);
        videoSignalUrl = sessionInfo.videoSignalUrl;
    }

    @Override
    public String getVideoCDN() {
        return sessionInfo.cdn;
    }

    @Override
    public boolean isOnlineVideo() {
        // The video counts as online unless the request params mark it as offline.
        return !runtimeVideoInfo.getVideoReqParams().isOffline();
    }

    @Override
    public RuntimeVideoInfo getRuntimeVideoInfo() {
        return runtimeVideoInfo;
    }

    @Override
    public String getVideoId() {
        return sessionInfo.videoId;
    }

    @Override
    public String getLessonId() {
        return runtimeVideoInfo.getVideoReqParams().getLessonId();
    }

    @Override
    public String getCourseNumber() {
        return runtimeVideoInfo.getVideoReqParams().getCourseNumber();
    }

    @Override
    public String getSessionId() {
        return sessionInfo.sessionId;
    }

    @Override
    public String getPartnerId() {
        return sessionInfo.partnerId;
    }

    @Override
    public void setReqVideoInfoParams(IVideoInfoParams VideoClassParams) {
        super.setReqVideoInfoParams(VideoClassParams);
    }

    @Override
    public String getUserNumber() {
        return runtimeVideoInfo.getVideoReqParams().getUserNumber();
    }

    @Override
    public String getDeviceId() {
        return runtimeVideoInfo.getVideoReqParams().getDeviceId();
    }

    @Override
    public String getPlayIndex() {
        return runtimeVideoInfo.getPlayIndex();
    }

    @Override
    public String getClassId() {
        // Falls back to the video id when the session's class id is null or empty.
        return TextUtils.isEmpty(sessionInfo.classId) ? sessionInfo.videoId : sessionInfo.classId;
    }

    @Override
    public String getNextSession() {
        // The current session is located with indexOf, so the match depends on SessionInfo
        // equality. The result is an empty string when the current session is missing from the
        // list or is the last one. Example: with three sessions and the current one at index 1,
        // the index becomes 2 and that session's id is returned.
        int index = sessionInfos.indexOf(sessionInfo);
        if (index == -1) {
            return "";
        } else {
            return index == sessionInfos.size() - 1 ? ""
                : sessionInfos.get(++index).sessionId;
        }
    }

    @Override
    public int getStartTime() {
        return runtimeVideoInfo.getVideoReqParams().getStartTime();
    }

    @Override
    public String getTag() {
        return sessionInfo.tag;
    }

    @Override
    public void resetStartTime() {
        runtimeVideoInfo.getVideoReqParams().resetStartTime();
    }

    @Override
    public void setPlayIndex(String playIndex) {
        runtimeVideoInfo.setPlayIndex(playIndex);
    }

    @Override
    public String  getTitle() {
        return runtimeVideoInfo.getVideoReqParams().getTitle();
    }

    @Override
    public void release() {
        // Only the runtime info is dropped; sessionInfo and sessionInfos stay, so the getters that
        // read only those keep working, while the ones that read the request params throw.
        runtimeVideoInfo = null;
    }
}
