/*
 * A mutable holder of public fields describing a playback session: room and entity numbers,
 * lesson, video and session ids, display flags, snapshot data, and download information. It has no
 * behaviour of its own. Unset fields keep Java defaults (null, 0 or false), except startTime.
 */
package com.zenberix.pbvm.models;

import com.valravia.android.zenberix_download.model.SessionInfo;

import java.util.List;

public class CustomParams {
    public String sessionTitle;
    public String lessonId;
    public String videoId;
    public int duration;
    public String userNumber;
    public String curRoomNumber;
    public String bigRoomNumber;
    public String subRoomNumber;
    public String entityNumber;
    public String entityType;
    public String sessionId;
    public String courseNumber;
    public String signal;
    public String summary;
    public String title;
    public int groupId;
    public String partnerId;
    public String cdn;
    public String playBackVersion;
    public String[] snapshotIndex;
    public String snapshotPrefix;
    public String appGroupId;
    /**
     * Defaults to -1, whereas every other numeric field here defaults to 0.
     */
    public int startTime = -1;
    public boolean isOffline;
    public boolean isShowEmoji;
    public boolean isShowShare;
    public boolean canMarkPoint;
    public boolean isShowMark;
    public boolean isShowTopCatalog;
    // 是否为免费课
    public boolean isFreeCourse;
    // 课程类型
    public int courseType;
    public String tag;

    //是否显示标签
    public boolean isShowLabel;

    public boolean isInformationVideo;

    // 视频大小
    public long videoSize;
    // 下载信息
    public List<SessionInfo> sessionInfos;
}
