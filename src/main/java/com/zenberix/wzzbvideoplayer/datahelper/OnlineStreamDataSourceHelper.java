/*
 * Keeps its own copy of the stream entries last given for a session, and answers the URL to play
 * as the path of the first entry, or null when there are none.
 */
package com.zenberix.wzzbvideoplayer.datahelper;

import com.zenberix.wzzbvideoplayer.bean.DirectStreamItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stream URLs of an online session; the first one is played.
 */
public class OnlineStreamDataSourceHelper {
    private final List<DirectStreamItem> streams = new ArrayList<>();

    /**
     * Replaces the whole list each time; a null argument leaves it empty.
     */
    public void setDirectStreamingUrls(List<DirectStreamItem> urls) {
        streams.clear();
        if (urls != null) {
            streams.addAll(urls);
        }
    }

    public List<DirectStreamItem> getDirectStreamingUrls() {
        return streams;
    }

    public String getVideoUri() {
        return streams.isEmpty() ? null : streams.get(0).path;
    }
}
