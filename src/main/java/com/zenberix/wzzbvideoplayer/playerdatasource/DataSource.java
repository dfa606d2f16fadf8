/*
 * Contract shared by the player's data sources: make() prepares the URL and definition list,
 * getters expose them, switchCDN and switchDefinition return whether a change was made, and
 * readiness or failure reaches the player through the listener set here.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;

import java.util.List;

public interface DataSource {
    void fillCustomInfo(CustomParams customParams);

    VideoDefinition getCurrentDefinition();

    List<VideoDefinition> getDefinitionList();

    String getUrl();

    String getVideoCdn();

    void make();

    void release();

    void setDataSourceReadyListener(OnDataSourceStateChangeListener l);

    boolean switchCDN();

    boolean switchDefinition(VideoDefinition videoDefinition);

    boolean isDirectStreaming();

    void retry();

    void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions);

}
