package com.zenberix.playback.model;

import com.google.gson.v.c_2;

/**
 * 直播快速答题专用
 */
public class TeaDotModel {
    @c_2(value = "dot_log")
    public PBDotModel[] dotLog;
    @c_2(value = "entity_type")
    public String entityType;
    @c_2(value = "user_number")
    public String userNumber;
    @c_2(value = "entity_number")
    public String entityNumber;
    @c_2("snapshotPrefix")
    public String snapshotPrefix;

    /**
     * status alone carries no annotation. The others use snake_case values, except snapshotPrefix.
     */
    public String status;
}
