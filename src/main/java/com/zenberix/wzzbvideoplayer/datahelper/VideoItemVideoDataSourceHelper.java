/*
 * Drives online playback from a VideoItem that lists several definitions, each with a PlayItem
 * holding one or more CDN entries. makeDataSource maps the item's definition names to
 * VideoDefinition values and picks the first preferred definition the item offers, or else the
 * item's default. It then loads that definition's PlayItem, together with the id, duration, title
 * and definition list, into the runtime info. getVideoPath and getVideoCDN read the CDN entry at
 * mCdnIndex, and switchCDN moves on to the next entry. changeSelectedDefinition swaps the PlayItem
 * and starts again at the first CDN. Preferences only take effect if they are set before
 * makeDataSource.
 */
package com.zenberix.wzzbvideoplayer.datahelper;

import android.text.TextUtils;

import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.bean.PlayItem;
import com.zenberix.wzzbvideoplayer.bean.RuntimeVideoInfo;
import com.zenberix.wzzbvideoplayer.bean.VideoItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.util.BASE64;

import java.util.ArrayList;
import java.util.List;

public class VideoItemVideoDataSourceHelper extends ZenbeRixDataSource {

    /**
     * 记录后台返回的清晰度列表
     */
    private List<VideoDefinition> serverDefinitionList = new ArrayList<>();
    /**
     * 记录默认选中的清晰度
     */
    private VideoDefinition selectedDefinition;
    /**
     * 记录首选视频清晰度
     */
    private Iterable<VideoDefinition> preferredDefinitions;
    /**
     * 记录当前清晰度对应的视频PlayItem
     */
    private PlayItem playItem;
    /**
     * 记录当前PlayItem的cdn索引
     */
    private int mCdnIndex = 0;

    public void setReqVideoInfoParams(IVideoInfoParams videoClassParams) {

        super.setReqVideoInfoParams(videoClassParams);
    }

    /**
     * 通过VideoItem请求视频信息设置数据
     */
    public void setVideoItem(VideoItem videoItem){
        runtimeVideoInfo.setVideoItem(videoItem);
        // A new item starts again from its first CDN entry.
        mCdnIndex = 0;
    }

    public void setVideoPath(String videoPath){
        // Only the runtime path is set; getVideoPath in this class reads from playItem, not from
        // this path.
        runtimeVideoInfo.setPath(videoPath);
        runtimeVideoInfo.setDefinition(VideoDefinition.UNKNOWN);
        runtimeVideoInfo.setDefinitions(null);
    }

    public String getVideoPath() {
        // Null while no PlayItem has been chosen.
        if (playItem == null) return null;

        // The index wraps by the CDN count, so once switchCDN has run past the end the first
        // entries are used again. Example: with 2 CDNs and mCdnIndex 3, entry 1 is read. The
        // stored url goes through decodeUrl.
        return decodeUrl(playItem.cdnList[mCdnIndex % playItem.cdnList.length].enc_url);
    }

    /**
     * 使用VideoItem数据填充RuntimeVideoInfo对象
     */
    public void makeDataSource(){

        if (runtimeVideoInfo.getVideoItem() == null){
            setVideoItem(runtimeVideoInfo.getVideoItem());
        }
        // selectedDefinition is cleared first, so when there is no VideoItem the method returns
        // with it null, leaving the previous playItem and runtime values as they were.
        selectedDefinition = null;
        if (runtimeVideoInfo.getVideoItem() == null) return;
        // The default is mapped up front so it can serve as the fallback below; an empty or
        // unknown name becomes HD.
        VideoDefinition defaultDefinition = getVideoDefinitionFromString(runtimeVideoInfo.getVideoItem().vodDefaultDefinition);

        //录播视频清晰度列表
        List<VideoItem.DefinitionItem> definitionItems = runtimeVideoInfo.getVideoItem().definition;
        // The list is rebuilt on each call, so definitions from an earlier item do not linger;
        // unknown type names all map to HD, so HD can appear more than once.
        serverDefinitionList.clear();
        for (VideoItem.DefinitionItem definitionItem : definitionItems) {
            serverDefinitionList.add(getVideoDefinitionFromString(definitionItem.type));
        }

        // Preferences are tried in their own order, and the first one the server list contains
        // wins. Example: preferences 1080P, 720P against a server list of SD, HD, 720P select
        // 720P. If nothing matches, or no preferences are set, the item's default is used, even
        // when that default is not in the list.
        if (preferredDefinitions != null && preferredDefinitions.iterator().hasNext()) {
            for (VideoDefinition preferredDefinition : preferredDefinitions) {
                if (serverDefinitionList.contains(preferredDefinition)) {
                    selectedDefinition = preferredDefinition;
                    break;
                }
            }
            if (selectedDefinition == null) {
                // 如果所有设置的优选清晰度的都不满足，则采用默认的
                selectedDefinition = defaultDefinition;
            }
        } else {
            selectedDefinition = defaultDefinition;
        }

        //设置当前清晰度信息
        playItem = getPlayInfoByDefinition(runtimeVideoInfo.getVideoItem(), selectedDefinition);

        // The runtime info is filled only after playItem is chosen, so within this call it gets
        // the PlayItem that matches selectedDefinition.
        runtimeVideoInfo.setVideoId(runtimeVideoInfo.getVideoItem().videoId);
        runtimeVideoInfo.setDefinition(selectedDefinition);
        runtimeVideoInfo.setDuration((int)runtimeVideoInfo.getVideoItem().duration);
        runtimeVideoInfo.setDefinitions(serverDefinitionList);  // 设置清晰度列表
        runtimeVideoInfo.setVideoTitle(runtimeVideoInfo.getVideoItem().videoInfo.title);
        runtimeVideoInfo.setPlayItem(playItem);
    }

    @Override
    public String getVideoCDN() {
        // This uses the same wrapped index as getVideoPath, so the path and the CDN name come from
        // one entry; the result is null while no PlayItem is set.
        return playItem == null ? null : playItem.cdnList[mCdnIndex % playItem.cdnList.length].cdn;
    }

    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> videoDefinitions) {
        this.preferredDefinitions = videoDefinitions;
    }

    @Override
    public boolean switchCDN() {
        if (playItem == null) return false;

        // The index keeps growing; true means an entry not yet tried remains. Example: with 3 CDNs
        // the calls return true, true, then false, and getVideoPath then wraps back to entry 0.
        ++mCdnIndex;
        return mCdnIndex < playItem.cdnList.length;
    }

    @Override
    public boolean isOnlineVideo() {
        return true;
    }

    @Override
    public String getVideoId() {
        return String.valueOf(runtimeVideoInfo.getVideoId());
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
        // The class id is the entity number only when the entity type is "3", and "0" for any
        // other type; a null entity type throws NullPointerException.
        if (runtimeVideoInfo.getVideoReqParams().getEntityType().equals("3")){
            return runtimeVideoInfo.getVideoReqParams().getEntityNumber();
        }
        return "0";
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
    public boolean isDirectStreaming() {
        return false;
    }

    @Override
    public String getPlayIndex() {
        return runtimeVideoInfo.getPlayIndex();
    }

    @Override
    public VideoDefinition getSelectedDefinition() {
        return selectedDefinition;
    }

    @Override
    public boolean hasDefinition(VideoDefinition definition) {
        return serverDefinitionList.contains(definition);
    }

    @Override
    public void changeSelectedDefinition(VideoDefinition definition) {

        // Switching definition starts again at the first CDN of the new PlayItem; the definition
        // is not checked against the server list, which is the check hasDefinition makes.
        selectedDefinition = definition;
        mCdnIndex = 0;
        playItem = getPlayInfoByDefinition(runtimeVideoInfo.getVideoItem(), selectedDefinition);
        runtimeVideoInfo.setDefinition(definition);
    }

    public RuntimeVideoInfo getRuntimeVideoInfo() {
        return runtimeVideoInfo;
    }

    @Override
    public String getTitle() {
        return runtimeVideoInfo.getVideoReqParams().getTitle();
    }

    private PlayItem getPlayInfoByDefinition(VideoItem videoItem, VideoDefinition definition) {
        // Switching on a null definition throws NullPointerException, and values not listed, such
        // as UNKNOWN, fall back to the high PlayItem.
        switch (definition) {
            case SD:
                return videoItem.playInfo.low;
            case HD:
                return videoItem.playInfo.high;
            case SHD:
                return videoItem.playInfo.superHD;
            case _720P:
                return videoItem.playInfo._720p;
            case _1080P:
                return videoItem.playInfo._1080p;
            case Audio:
                return videoItem.playInfo.audio;
            default:
                return videoItem.playInfo.high;
        }
    }

    /**
     * 清晰度转换
     */
    private VideoDefinition getVideoDefinitionFromString(String type) {
        // A null, empty or unrecognised name maps to HD, which matches the default branch of
        // getPlayInfoByDefinition.
        if (TextUtils.isEmpty(type)) {
            return VideoDefinition.HD;
        }
        switch (type) {
            case "low":
                return VideoDefinition.SD;
            case "superHD":
                return VideoDefinition.SHD;
            case "720p":
                return VideoDefinition._720P;
            case "1080p":
                return VideoDefinition._1080P;
            case "audio":
                return VideoDefinition.Audio;
            default:
                return VideoDefinition.HD;
        }
    }

    /**
     * 外放视频地址解密处理
     */
    public static String decodeUrl(String url) {
        // Urls without the scheme prefix, null included, come back unchanged.
        if (url == null || !url.startsWith("bjcloudvod://")) {
            return url;
        }

        // 13 is the length of the prefix, so body is everything after it.
        String body = url.substring(13, url.length());

        try {
            // The body is URL-safe Base64; the bytes are read as ISO-8859-1 so that each byte
            // becomes one char with the same value, from 0 to 255.
            byte[] data = BASE64.getUrlDecoder().decode(body.getBytes("UTF-8"));
            String encodeUrl = new String(data, "ISO8859-1");
            char[] chars = encodeUrl.toCharArray();

            // The first char acts as a key, reduced to the range 0 to 7, and is not part of the
            // output.
            byte dest = (byte) (chars[0] % 8);

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < chars.length - 1; i++) {
                // Each later char is shifted down by (i mod 4) times the key plus (i mod 3) plus
                // 1. Example: with a key of 5, output position 5 subtracts 1*5 + 2 + 1 = 8.
                char temp = (char) ((i % 4) * dest + (i % 3) + 1);
                builder.append((char)(chars[i + 1] - temp));
            }

            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }


    @Override
    public void release() {
        // Dropping playItem as well makes getVideoPath and getVideoCDN return null afterwards.
        runtimeVideoInfo = null;
        playItem = null;
    }
}
