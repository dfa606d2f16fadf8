/*
 * Plays a raw path given through setVideoPath, with the definition marked UNKNOWN; makeDataSource
 * has nothing to build.
 */
package com.zenberix.wzzbvideoplayer.datahelper;

import com.zenberix.wzzbvideoplayer.bean.RuntimeVideoInfo;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

public class PathVideoDataSourceHelper extends ZenbeRixDataSource {


    @Override
    public void setVideoPath(String path){

        runtimeVideoInfo.setPath(path);
        runtimeVideoInfo.setDefinition(VideoDefinition.UNKNOWN);
    }

    @Override
    public String getVideoPath() {
        return runtimeVideoInfo.getPath();
    }

    @Override
    public void makeDataSource() {

    }

    @Override
    public boolean isOnlineVideo() {
        // A path that does not start with a slash, such as a URL, counts as online; an absolute
        // file path does not.
        return !runtimeVideoInfo.getPath().startsWith("/")?true:false;
    }

    @Override
    public RuntimeVideoInfo getRuntimeVideoInfo() {
        return runtimeVideoInfo;
    }
}
