/*
 * A serializable holder of per-video display fields. It declares no serialVersionUID, so adding or
 * removing a field changes the computed one and older serialized copies will no longer load.
 */
package com.zenberix.pbvm.models.enterroomparams.biz;

import java.io.Serializable;

/**
 * What the playback screen shows and offers for one video.
 */
public class BIZParams implements Serializable {
    public String title;
    public String summary;
    public String sessionTitle;
    public String lessonId;
    public String courseNumber;
    public int courseType;
    public int duration;
    public String playBackVersion;
    public String appGroupId;
    public boolean isFreeCourse;
    /**
     * Five flags default to true: marking points, and showing the catalog, emoji, label and mark.
     * All other fields default to false, zero or null.
     */
    public boolean canMarkPoint = true;
    public boolean isShowShare;
    public boolean isShowTopCatalog = true;
    public boolean isShowEmoji = true;
    public boolean isShowLabel = true;
    public boolean isShowMark = true;
    public boolean isInformationVideo;
}
