/*
 * Plays a video from the path given in the request params, with the definition marked UNKNOWN and
 * the source always reported as not online. makeDataSource copies that path into the runtime info
 * and also uses it as the signal url. All ids, the title, and the user and device values are read
 * straight from the request params.
 */
package com.zenberix.wzzbvideoplayer.datahelper;

import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.bean.RuntimeVideoInfo;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

public class LocalVideoDataSourceHelper extends ZenbeRixDataSource {

    @Override
    public void makeDataSource() {
        // Order matters: the path is stored before getVideoPath runs, since that getter reads it
        // back from the runtime info.
        runtimeVideoInfo.setPath(runtimeVideoInfo.getVideoReqParams().getVideoPath());
        runtimeVideoInfo.setDefinition(VideoDefinition.UNKNOWN);
        videoSignalUrl = getVideoPath();
    }

    @Override
    public void setReqVideoInfoParams(IVideoInfoParams iVideoInfoParams){
        super.setReqVideoInfoParams(iVideoInfoParams);

    }

    @Override
    public String getVideoPath() {
        return runtimeVideoInfo.getPath();
    }

    @Override
    public RuntimeVideoInfo getRuntimeVideoInfo() {
        return runtimeVideoInfo;
    }

    @Override
    public String getVideoId() {
        // The numeric vid is turned into a string for the shared String-typed API.
        return String.valueOf(runtimeVideoInfo.getVideoReqParams().getVid());
    }

    @Override
    public String getLessonId() {
        return runtimeVideoInfo.getVideoReqParams().getLessonId();
    }

    @Override
    public String getCourseNumber() {
        return runtimeVideoInfo.getVideoReqParams().getCourseNumber();
    }

    @Override
    public String getSessionId() {
        return runtimeVideoInfo.getVideoReqParams().getSessionId();
    }

    @Override
    public String getPartnerId() {
        return runtimeVideoInfo.getVideoReqParams().getPartnerId();
    }

    @Override
    public String getClassId() {
        // The class id here is the request's entity number, and the entity type is not checked.
        return runtimeVideoInfo.getVideoReqParams().getEntityNumber();
    }

    @Override
    public String getDeviceId() {
        return runtimeVideoInfo.getVideoReqParams().getDeviceId();
    }

    @Override
    public String getUserNumber() {
        return runtimeVideoInfo.getVideoReqParams().getUserNumber();
    }

    @Override
    public String getPlayIndex() {
        return runtimeVideoInfo.getPlayIndex();
    }

    @Override
    public String getTitle() {
        return runtimeVideoInfo.getVideoReqParams().getTitle();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public boolean isOnlineVideo() {
        return false;
    }
}
