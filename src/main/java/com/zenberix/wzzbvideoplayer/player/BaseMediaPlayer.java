/*
 * Base for concrete players that keeps every callback listener, the last buffer percentage and the
 * current PlayerStatus in one place. Subclasses report through the protected final submit, notify,
 * update and outputLog methods, which store any state first and then forward to the matching
 * listener only if one is set. Callers register listeners through the setters and read the stored
 * values through getBufferedPercentage and getPlayerState. Passing null to a setter turns that
 * callback off.
 */
package com.zenberix.wzzbvideoplayer.player;

import android.os.Bundle;

import com.zenberix.wzzbvideoplayer.event.OnErrorEventListener;
import com.zenberix.wzzbvideoplayer.event.OnPlayerEventListener;
import com.zenberix.wzzbvideoplayer.listeners.OnBufferedUpdateListener;
import com.zenberix.wzzbvideoplayer.listeners.OnLogReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerErrorReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerStatusChangeListener;
import com.zenberix.wzzbvideoplayer.log.BJLog;

import java.util.HashMap;

/**
 * the abstract class of player
 */
public abstract class BaseMediaPlayer implements IPlayer{

    /**存储日志的回调**/
    private OnLogReportListener onPlayerReportListener;

	/**事件回调**/
	private OnPlayerEventListener mOnPlayerEventListener;
	/**错误回调**/
	private OnErrorEventListener mOnErrorEventListener;
	/**缓存进度的回调**/
	private OnBufferedUpdateListener onBufferingUpdateListener;
	/**获取服务器时间戳的_flag**/
	protected boolean isSupportServerTimestamp = false;
	/**缓存进度**/
	private int mBufferPercentage;
	/**播放器存在的状态**/

	private PlayerStatus status = PlayerStatus.STATE_IDLE;
    /**播放状态变化的回调**/
    private OnPlayerStatusChangeListener onPlayerStatusChangeListener;
	/**设置播放器错误信息的回调**/
	private OnPlayerErrorReportListener onPlayerErrorReportListener;

	/**
	 * Only the log-report listener is cleared here; the other listeners and the stored status and
	 * percentage are left as they are.
	 */
	@Override
	public void destroy() {

		if (onPlayerReportListener != null) {
			onPlayerReportListener = null;
		}
	}

	@Override
	public int getBufferedPercentage() {

		// Holds the last value given to submitBufferingUpdate, and 0 before the first update.
		return mBufferPercentage;
	}

	@Override
	public PlayerStatus getPlayerState() {

		// STATE_IDLE until a subclass first calls updateStatus.
		return status;
	}
    /**
     * 上报错误
     * @param params
     * @param parameterMap
     */
	protected final void notifyPlayerErrorReport(HashMap<String, String> params, HashMap<String, String> parameterMap) {

		// Without a listener the report is dropped; both maps are passed on as given.
		if (onPlayerErrorReportListener != null)
			onPlayerErrorReportListener.onPlayerErrorReport(params, parameterMap);
	}

    /**
     * 存储日志
     * @param msg
     */
    protected final void outputLog(String msg) {

        // The message is written to the debug log even when no report listener is set.
        BJLog.d(msg);

        if (onPlayerReportListener != null)
            onPlayerReportListener.onReport(msg);
    }

	public void setOnBufferingUpdateListener(OnBufferedUpdateListener onBufferingUpdateListener) {

		this.onBufferingUpdateListener = onBufferingUpdateListener;
	}

	@Override
	public void setOnErrorEventListener(OnErrorEventListener mOnErrorEventListener) {

		this.mOnErrorEventListener = mOnErrorEventListener;
	}
//设置播放器报错的回调
	@Override
	public void setOnPlayerErrorReportListener(OnPlayerErrorReportListener listener) {

		this.onPlayerErrorReportListener = listener;
	}
    //设置播放器播放中的事件的回调
	@Override
	public void setOnPlayerEventListener(OnPlayerEventListener mOnPlayerEventListener) {

		this.mOnPlayerEventListener = mOnPlayerEventListener;
	}
	@Override
	public void setOnPlayerReportListener(OnLogReportListener listener) {

		this.onPlayerReportListener = listener;
	}
    @Override
    public void setOnPlayerStatusChangeListener(OnPlayerStatusChangeListener onPlayerStatusChangeListener) {

        this.onPlayerStatusChangeListener = onPlayerStatusChangeListener;
    }

    @Override
    public void setStreamingTimestamp(boolean isSupportServerTimestamp) {

        // Only the protected field is set here; subclasses read it when they produce timestamps.
        this.isSupportServerTimestamp = isSupportServerTimestamp;
    }


	/**
	 * 设置缓存进度，并通知外界
	 * @param percentage
	 */
	protected final void submitBufferingUpdate(int percentage) {

		// Stored before the callback, so a listener that calls getBufferedPercentage from
		// onBufferedPercentageChange already sees the new value.
		this.mBufferPercentage = percentage;

		if (onBufferingUpdateListener != null)
			onBufferingUpdateListener.onBufferedPercentageChange(percentage);
	}

	/**
	 * 做一些播放错误控制
	 * @param event 播放错误代码
	 * @param bundle 错误信息的描述
	 */
	protected final void submitErrorEvent(int event, Bundle bundle) {

		// With no error listener set, the event is dropped.
		if (mOnErrorEventListener != null)
			mOnErrorEventListener.onErrorEvent(event, bundle);
	}

	/**
	 * 提交播放事件
	 * @param event code of event
	 * @param bundle detail information
	 */
	protected final void submitPlayerEvent(int event, Bundle bundle) {

		// With no event listener set, the event is dropped.
		if (mOnPlayerEventListener != null)
			mOnPlayerEventListener.onPlayerEvent(event, bundle);
	}

    /**
     * 更新当前的状态
     * @param status 播放器支持的状态
     */
	protected final void updateStatus(PlayerStatus status) {

		// Set before notifying, so getPlayerState inside onStatusChange returns the new status.
		this.status = status;

        if (onPlayerStatusChangeListener != null) {

            onPlayerStatusChangeListener.onStatusChange(status);
        }
	}
}
