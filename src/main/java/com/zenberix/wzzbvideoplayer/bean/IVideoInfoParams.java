package com.zenberix.wzzbvideoplayer.bean;

/**
 * Request parameters for one video; the data sources read them through RuntimeVideoInfo.
 */
public interface IVideoInfoParams{

    String getCourseNumber();
    String getLessonId();
    String getSessionId();

    String getPartnerId();
    String getUserNumber();

    String getDeviceId();
    String getEntityNumber();
    String getEntityType();

    long getVid();
    String getSign();
    String getTimeStamp();
    String getSuffix();
    String getUserRole();
    String getTitle();

    int getStartTime();
    void resetStartTime();

    /**
     * This returns a String, not a boolean.
     */
    String isEncrypted();
    String getExpiresIn();

    String getRoomNumber();

    boolean isOffline();
    String getVideoPath();

    boolean isDefPlay();

    void setSessionId(String sessionId);
}
