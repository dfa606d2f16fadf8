/*
 * A mutable ZenbeRixVideoInfo that is filled through setters and read through the interface
 * getters. It carries the id, title, duration, current and supported definitions, local path,
 * cached download sessions, play index, and business and video parameter objects. Each getter
 * returns whatever its setter last stored, or null or 0 before any set. Lists and objects are
 * stored and returned by reference, with no validation. getDefinitionWithExtraInfo links two of
 * the fields by finding the extra-info entry that matches the current definition.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.valravia.android.zenberix_download.model.SessionInfo;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

import java.util.List;

public class RuntimeVideoInfo implements ZenbeRixVideoInfo {

    private long videoId;
    private String title;
    private String errorMsg;

    private VideoDefinition definition;
    private List<VideoDefinition> definitions;
    /**
     * Set independently of definitions, so nothing here keeps the two lists in step.
     */
    private List<VideoDefinitionWithExtraInfo> definitionWithExtraInfo;
    private String path;
    private List<SessionInfo> sessionInfos;
    private SessionInfo sessionInfo;
    private int duration;

    private String playIndex;
    private BIZParams bizParams;
    private IVideoParams videoParams;
    private IVideoInfo videoInfo;

    @Override
    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    @Override
    public String getVideoTitle() {
        return this.title;
    }

    public void setVideoTitle(String title) {
        this.title = title;
    }

    @Override
    public List<VideoDefinition> getSupportedDefinitionList() {
        return this.definitions;
    }

    @Override
    public List<VideoDefinitionWithExtraInfo> getSupportedDefinitionListWithExtraInfo() {
        return this.definitionWithExtraInfo;
    }

    @Override
    public VideoDefinition getDefinition() {
        return this.definition;
    }

    @Override
    public VideoDefinitionWithExtraInfo getDefinitionWithExtraInfo() {
        // setDefinitionWithExtraInfo must have been called with a non-null list first, because the
        // loop iterates the list directly. Entries are matched by reference equality on the
        // definition, and the method returns null when the current definition has no entry in the
        // list.
        for (VideoDefinitionWithExtraInfo extra : definitionWithExtraInfo) {
            // The first match wins, so if two entries share a definition, the earlier one is
            // returned.
            if (extra.getVideoDefinition() == definition) {
                return extra;
            }
        }
        return null;
    }

    /**
     * Unlike the other setters, this one belongs to the interface, so code that holds only a
     * ZenbeRixVideoInfo can record an error.
     */
    @Override
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String getErrorMsg() {
        return this.errorMsg;
    }

    @Override
    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDefinitions(List<VideoDefinition> definitions) {
        this.definitions = definitions;
    }

    public void setDefinitionWithExtraInfo(List<VideoDefinitionWithExtraInfo> definitionWithExtraInfo) {
        this.definitionWithExtraInfo = definitionWithExtraInfo;
    }

    public void setDefinition(VideoDefinition definition) {
        this.definition = definition;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The session list and the single SessionInfo are replaced together in one call; neither has a
     * separate setter.
     */
    public void setCacheSessionInfos(List<SessionInfo> sessionInfos, SessionInfo sessionInfo) {
        this.sessionInfos = sessionInfos;
        this.sessionInfo = sessionInfo;
    }

    public List<SessionInfo> getSessionInfos() {
        return sessionInfos;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public String getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(String playIndex) {
        this.playIndex = playIndex;
    }

    @Override
    public BIZParams getBIZParams() {
        return bizParams;
    }

    public void setBIZParams(BIZParams bizParams) {
        this.bizParams = bizParams;
    }

    @Override
    public IVideoParams getVideoParams() {
        return videoParams;
    }

    public void setVideoParams(IVideoParams videoParams) {
        this.videoParams = videoParams;
    }

    @Override
    public IVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(IVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }
}
