/*
 * Plays a single DirectVideoItem whose urls array holds alternative addresses for the same video.
 * make() points the path at urls[cdnIndex] and advertises one fixed _720P definition; switchCDN
 * steps the index forward through the array to fall back on the next address. fillCustomInfo
 * copies the item's signal, ids and size and reports success to the listener synchronously.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import android.text.TextUtils;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * DirectVideoItem type data source
 */

public class DirectVideoItemDataSource implements DataSource {

    private DirectVideoItem videoItem;
    private String path;
    /**
     * Starts at 0 and only ever increases, up to urls.length - 1.
     */
    private int cdnIndex;
    private List<VideoDefinition> definitions = new ArrayList<>();
    private OnDataSourceStateChangeListener onDataSourceReadyListener;

    public DirectVideoItemDataSource(DirectVideoItem videoItem) {
        this.videoItem = videoItem;
    }

    private void makeDefinitions() {
        definitions.clear();
        definitions.add(VideoDefinition._720P);
    }

    private void makePath() {
        // With an empty urls array or no item, path stays null.
        if (videoItem != null && videoItem.urls.length > 0) {
            path = videoItem.urls[cdnIndex];
        }
    }

    @Override
    public void fillCustomInfo(CustomParams customParams) {
        customParams.signal = videoItem.videoSignal;
        // A room number already set by the caller is kept; the item's roomId only fills an empty
        // one.
        if (TextUtils.isEmpty(customParams.curRoomNumber)) customParams.curRoomNumber = videoItem.roomId;
        customParams.videoId = videoItem.vid;
        customParams.videoSize = videoItem.size;
        // Invoked without a null check, so the listener has to be set before this call.
        onDataSourceReadyListener.onDataLoadSuccess();
    }

    @Override
    public VideoDefinition getCurrentDefinition() {
        return VideoDefinition._720P;
    }

    @Override
    public List<VideoDefinition> getDefinitionList() {
        return definitions;
    }

    @Override
    public String getUrl() {
        return path;
    }

    @Override
    public String getVideoCdn() {
        // Returns the address at cdnIndex from getUrls(), or an empty string when the index falls
        // outside the array.
        return cdnIndex < videoItem.getUrls().length && cdnIndex >= 0 ? videoItem.getUrls()[cdnIndex] : "";
    }

    @Override
    public void make() {
        makePath();
        makeDefinitions();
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
        // With three urls, calls move the index 0 to 1 and 1 to 2 and return true; at index 2 the
        // call returns false and the path is unchanged.
        if (cdnIndex < videoItem.urls.length - 1) {
            cdnIndex += 1;
            makePath();
            return true;
        }
        return false;
    }

    @Override
    public boolean switchDefinition(VideoDefinition videoDefinition) {
        return false;
    }

    @Override
    public boolean isDirectStreaming() {
        return true;
    }

    @Override
    public void retry() {

    }

    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions) {

    }
}
