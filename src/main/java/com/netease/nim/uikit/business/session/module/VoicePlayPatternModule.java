package com.netease.nim.uikit.business.session.module;

//语音播放模块接口，要实现语音播放的散步，就需要实行该接口
public interface VoicePlayPatternModule {
    /**
     * 设置语音播放模式
     *
     * @param earpiece 是否听筒模式
     * @param needSend 是否需要显示switch播放模式因为切换模式会播放
     */
    void setVoicePlayPattern(boolean earpiece, boolean needSend);
}
