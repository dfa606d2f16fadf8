/*
 * A flat set of request parameters for playing a video, which extends the engine's params
 * interface. Besides its getters, it lets a caller reset the start time and set the session id.
 * Its two default methods build the engine's nested VideoInfoParams and BIZParams from these flat
 * values through FlatVideoInfoParams.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;

public interface IVideoInfoParams extends com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams {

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
    /**
     * resetStartTime is what the data source helpers forward to when they clear the start offset.
     */
    void resetStartTime();

    String isEncrypted();
    String getExpiresIn();

    String getRoomNumber();

    boolean isOffline();
    String getVideoPath();

    boolean isDefPlay();

    void setSessionId(String sessionId);

    /**
     * These flat params as the engine's (one object per params, kept while they live).
     */
    @Override
    default VideoInfoParams getVideoInfoParams() {
        return FlatVideoInfoParams.videoInfoOf(this);
    }

    @Override
    default BIZParams getBIZParams() {
        return FlatVideoInfoParams.bizOf(this);
    }
}
