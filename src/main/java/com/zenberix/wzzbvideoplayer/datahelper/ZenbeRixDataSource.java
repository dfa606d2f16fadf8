/*
 * Base type for the player's data sources: it owns one RuntimeVideoInfo plus the signal url and
 * gives empty or no-op defaults for most queries, so a subclass overrides only what its source
 * knows. A subclass must supply makeDataSource, isOnlineVideo and getRuntimeVideoInfo. The params,
 * item or path need to be stored before makeDataSource, which reads them. release nulls the
 * runtime info, after which setErrorMsg, getEntityType and the setters here throw
 * NullPointerException.
 */
package com.zenberix.wzzbvideoplayer.datahelper;

import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.bean.RuntimeVideoInfo;
import com.zenberix.wzzbvideoplayer.bean.VideoItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

public abstract class ZenbeRixDataSource{

    /**
     * Empty until a subclass's makeDataSource sets it; getVideoSignal returns it as it is.
     */
    String videoSignalUrl = "";

    public int code;

    /**
     * Created together with the object, so the setters work before makeDataSource runs.
     */
    RuntimeVideoInfo runtimeVideoInfo = new RuntimeVideoInfo();

    /**
     * The constructor is package-private, so only classes in this package can subclass this type.
     */
    ZenbeRixDataSource() {}

    /**
     * 向里面提供VideoItem数据
     */
    public void setVideoItem(VideoItem videoItem){
        runtimeVideoInfo.setVideoItem(videoItem);
    }

    public void setVideoPath(String videoPath){
    }

    /**
     * New时必须实现的方法，用于初始化需要的载体
     */
    public abstract void makeDataSource();

    public void setPreferredDefinitions(Iterable<VideoDefinition> videoDefinitions) {

    }

    public boolean switchCDN() {
        return false;
    }

    public String getVideoCDN() {
        return "";
    }

    public abstract boolean isOnlineVideo();

    public String getPlayIndex(){
        return "";
    }

    public void setPlayIndex(String playIndex){

    }

    public String getClassId(){
        return "";
    }

    public String getVideoPath(){
        return "";
    }

    public String getVideoId(){
        return "";
    }

    public String getTag() {
        return "";
    }

    public void setErrorMsg(String errorMsg){
        runtimeVideoInfo.setErrorMsg(errorMsg);
    }

    public String getLessonId(){
        return "";
    }

    public String getAppVersion() { return ""; }

    public String getSessionId(){
        return "";
    }

    public String getTitle(){
        return "";
    }

    public String getCourseNumber(){
        return "";
    }

    public String getPartnerId(){
        return "";
    }

    public String getUserNumber(){
        return "";
    }

    public String getNextSession() {
        return "";
    }

    public int getStartTime(){return 0;}

    public String getDeviceId(){
        return "";
    }

    public void setReqVideoInfoParams(IVideoInfoParams VideoClassParams){
        runtimeVideoInfo.setReqVideoInfoParams(VideoClassParams);
    }

    public void resetStartTime(){}

    public String getEntityType(){
        // Unlike the other getters here, this one reads the request params, so it needs them set
        // and the runtime info not yet released.
        return runtimeVideoInfo.getVideoReqParams().getEntityType();
    }

    public boolean isDirectStreaming(){
        return false;
    }

    public void release(){
        runtimeVideoInfo= null;
    }

    public String getVideoSignal(){
        return videoSignalUrl;
    }

    public abstract RuntimeVideoInfo getRuntimeVideoInfo();

    public VideoDefinition getSelectedDefinition() {
        return null;
    }

    public boolean hasDefinition(VideoDefinition definition) {
        return false;
    }

    public void changeSelectedDefinition(VideoDefinition definition) {

    }
}
