package com.zenberix.wzzbvideoplayer.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.zenberix.wzzbvideoplayer.event.OnErrorEventListener;
import com.zenberix.wzzbvideoplayer.event.OnPlayerEventListener;
import com.zenberix.wzzbvideoplayer.listeners.OnLogReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerErrorReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerStatusChangeListener;
import com.zenberix.wzzbvideoplayer.playerdatasource.DataSource;

/**
 * the interface of player
 */
public interface IPlayer {
	/**
	 * 设置播放地址
	 * @param source
	 */
	void setDataSource(DataSource source);

	/**
	 * 设置音频模式
	 * @param streamType AudioManager.STREAM_MUSIC
	 */
	void setAudioStreamType(int streamType);

	/**
	 * 开始播放
	 */
	void start();
//停止播放
	void stop();
//暂停播放
	void pause();

    /**从暂停状态恢复**/
	void resume();
//重置播放器
	void reset();
    /**
     * 释放播放器占用的资源
     */
	void destroy();

	/**
	 * 改变播放位置
	 * @param msec 指定的位置
     */
	void seekTo(int msec);
//设置开始播放的位置
	void setStartPosition(int milliSecond);
	/**
	 * 设置绑定的显示组件
	 * @param holder param surface is null, if this mean cancel
	 */
	void setDisplay(SurfaceHolder holder);

	/**
	 * 设置当前的组件
	 * @param surface param surface is null, if this mean cancel
	 */
	void setSurface(Surface surface);

	/**
	 * 是否正在播放
	 * @return
	 */
	boolean isPlaying();

	/**
	 * 设置是否循环播放
	 * @param looping
     */
	void setLooping(boolean looping);

	/**
	 * 获取当前的播放位置
	 * @return
	 */
	int getCurrentPosition();

	/**
	 * 获取当前的时间戳
	 * @return
	 */
	long getAccurateCurrentPosition();

	/**
	 * 获取总的播放时间
	 * @return
	 */
	int getDuration();

	/**
	 * 视频精确时间戳
	 * @return
	 */
	long getAccurateDuration();

	/**
	 * 获取视频的宽度
	 * @return 0 is unknown
	 */
	int getVideoWidth();

	/**
	 * 获取视频的高度
	 * @return 0 is unknown
	 */
	int getVideoHeight();

	/**
     * 视频采样率分子，this.mVideoWidth/this.mVideoHeight = this.mVideoSarNum/this.mVideoSarDen * aw/ah
     * @return
	 */
	int getVideoSarNum();

	/**
	 * 视频采样率分母，this.mVideoWidth/this.mVideoHeight = this.mVideoSarNum/this.mVideoSarDen * aw/ah
	 * @return
     */
	int getVideoSarDen();

    /**
     * 获取播放器内部缓存情况
     * @return
     */
	int getBufferedPercentage();

	/**
     * 获取播放器的状态
	 * @return
     */
	PlayerStatus getPlayerState();

    /**主播与服务器的信息同步**/
	int getSSTime();

    /**
     * 获取音频会话ID
	 */
	int getAudioSessionId();

    /**
     * 设置播放速度
     * @param speedPlan
	 */
	void setSpeed(float speedPlan);

    /**设置音量**/
	void setVolume(float leftVolume, float rightVolume);




    /**设置播放器的错误监听**/
	void setOnErrorEventListener(OnErrorEventListener onErrorEventListener);

	/**
	 * 设置播放器激发事件
	 * @param mOnPlayerEventListener
     */
	void setOnPlayerEventListener(OnPlayerEventListener mOnPlayerEventListener);

	/**
	 * 设置播放器日志上报的回调
	 * @param listener
     */
    void setOnPlayerReportListener(OnLogReportListener listener);
	/**
     * 设置播放状态的回调
	 * @param onPlayerStatusChangeListener
     */
	void setOnPlayerStatusChangeListener(OnPlayerStatusChangeListener onPlayerStatusChangeListener);

	/**
	 * 设置播放器出错的监听
	 * @param listener
     */
	void setOnPlayerErrorReportListener(OnPlayerErrorReportListener listener);

	/**
	 * 设置是否支持服务器的时间戳
	 * @param isSupportServerTimestamp
     */
	void setStreamingTimestamp(boolean isSupportServerTimestamp);

	/**得到视频类型**/
	int getVideoType();

	/**
	 * Read-side counterpart of setLooping.
	 */
	boolean isLooping();


}
