package com.zenberix.playback.model;

import com.google.gson.v.c_2;

/**
 * 直播、回放回答题里一起
 */
public class PBDotListModel {
    /**
     * Both fields default to null, not an empty array or string, when nothing fills them.
     */
    @c_2("dotLog")
    public PBDotModel[] dotLog;
    @c_2("snapshotPrefix")
    public String snapshotPrefix;
}
