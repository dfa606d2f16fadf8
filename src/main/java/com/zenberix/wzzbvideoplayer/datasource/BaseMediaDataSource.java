package com.zenberix.wzzbvideoplayer.datasource;

/**
 * State shared by the media data sources: whether the current play is served from the local cache
 * (reported in the first-frame statistics).
 */
public class BaseMediaDataSource {
    public static boolean isHitCache = false;
}
