package com.valravia.android.zenberix_download.model;

import java.io.Serializable;

/**
 * One playable session of a downloaded video, and where its files are (fileFolder).
 */
public class SessionInfo implements Serializable {
    public String sessionId;
    public String classId;
    public String videoId;
    public String partnerId;
    public String title;
    public String cdn;
    public String videoSignalUrl;
    public String tag;
    public String userId;
    public String fileFolder;
}
