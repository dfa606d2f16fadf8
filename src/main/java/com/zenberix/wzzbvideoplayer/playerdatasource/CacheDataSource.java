/*
 * Wraps an already downloaded session as a playable source: the path given at construction is
 * returned as the URL, and the stored SessionInfo supplies the CDN and the ids copied into
 * CustomParams. make() only resets the definition list to a single UNKNOWN entry, and
 * fillCustomInfo reports success to the listener straight away, so no network work is done. CDN
 * and definition switching are refused.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import android.text.TextUtils;

import com.valravia.android.zenberix_download.model.SessionInfo;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;

import java.util.ArrayList;
import java.util.List;

public class CacheDataSource implements DataSource {

    private SessionInfo sessionInfo;
    private String path;
    private List<VideoDefinition> definitions = new ArrayList<>();
    private OnDataSourceStateChangeListener onDataSourceReadyListener;


    public CacheDataSource(SessionInfo sessionInfo, String path) {
        this.sessionInfo = sessionInfo;
        this.path = path;
    }

    @Override
    public void fillCustomInfo(CustomParams customParams) {
        if (customParams != null && sessionInfo != null) {
            // entityType is "2" when the session has no classId (null or empty) and "3" otherwise;
            // curRoomNumber below then receives that same classId.
            customParams.entityType = TextUtils.isEmpty(sessionInfo.classId) ? "2" : "3";
            customParams.videoId = sessionInfo.videoId;
            customParams.sessionId = sessionInfo.sessionId;
            customParams.partnerId = sessionInfo.partnerId;
            customParams.curRoomNumber = sessionInfo.classId;
        }
        // Called even when the params or session are null, and without a null check, so
        // setDataSourceReadyListener must run before fillCustomInfo.
        onDataSourceReadyListener.onDataLoadSuccess();
    }

    @Override
    public VideoDefinition getCurrentDefinition() {
        return null;
    }

    @Override
    public List<VideoDefinition> getDefinitionList() {
        return definitions;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    @Override
    public String getUrl() {
        return path;
    }

    @Override
    public String getVideoCdn() {
        return sessionInfo.cdn;
    }

    @Override
    public void make() {
        // Cleared first so repeated make() calls leave exactly one entry.
        definitions.clear();
        definitions.add(VideoDefinition.UNKNOWN);
    }

    @Override
    public void setDataSourceReadyListener(OnDataSourceStateChangeListener onDataSourceReadyListener) {
        this.onDataSourceReadyListener = onDataSourceReadyListener;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean switchCDN() {
        return false;
    }

    @Override
    public boolean switchDefinition(VideoDefinition definition) {
        return false;
    }

    @Override
    public boolean isDirectStreaming() {
        return false;
    }

    @Override
    public void retry() {

    }

    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions) {

    }
}
