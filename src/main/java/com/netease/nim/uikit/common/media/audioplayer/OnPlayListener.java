package com.netease.nim.uikit.common.media.audioplayer;

/**
 * 语音播放控制的监听器
 */
public interface OnPlayListener {
    /**
     * 准备播放
     */
    void onPrepared();

    /**
     * 播放进度
     *
     * @param ms 当前播放位置
     */
    void onPlaying(long ms);

    /**
     * 播放错误
     */
    void onError(String error);

    /**
     * 播放完成或被停止
     */
    void onCompletion();

    /**
     * 播放中断(播放页面跳转到其他页面，暂停播放)
     */
    void onInterrupt();

    /**
     * 播放暂停
     */
    void onPause();
}
