/*
 * Wraps one IPlayer engine, an IjkPlayer or a SysPlayer, behind the public player API, feeding it
 * a DataSource and fanning its callbacks out to user listeners. A setupWith call builds the
 * DataSource and calls make(). Path, direct and cache setups then hand it to the engine at once,
 * while room and video setups wait for onDataSourceMakeReady, which loads and tries to play. Four
 * internal listeners attached in initPlayer turn engine status, events and errors into listener
 * calls, statistics reports and CDN retries, while the timer counter pushes playback seconds.
 * Pause, destroy, phone-call events and seek or completion events save the position through the
 * breakpoint helper, and release() tears everything down.
 */
package com.zenberix.wzzbvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.valravia.android.zenberix_download.OkDLCore;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.google.gson.JsonObject;
import com.zenberix.log.ZenbeRixFileLogger;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.pbvm.models.LPDetectResultModel;
import com.zenberix.pbvm.utils.LPBJUrl;
import com.zenberix.wzzbvideoplayer.bean.DirectStreamItem;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.cache.CacheProgressTask;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.datahelper.OnlineStreamDataSourceHelper;
import com.zenberix.wzzbvideoplayer.event.OnCounterListener;
import com.zenberix.wzzbvideoplayer.event.OnErrorEventListener;
import com.zenberix.wzzbvideoplayer.event.OnPlayerEventListener;
import com.zenberix.wzzbvideoplayer.listeners.OnBufferedUpdateListener;
import com.zenberix.wzzbvideoplayer.listeners.OnBufferingListener;
import com.zenberix.wzzbvideoplayer.listeners.OnCacheInfoListener;
import com.zenberix.wzzbvideoplayer.listeners.OnCacheProgressChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnDataLoadListener;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnFirstFrameListener;
import com.zenberix.wzzbvideoplayer.listeners.OnLogReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnNetworkDetectListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerErrorListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerErrorReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerStatusChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayingTimeChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPrepareListener;
import com.zenberix.wzzbvideoplayer.listeners.OnReReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnSeekCompleteListener;
import com.zenberix.wzzbvideoplayer.listeners.OnSpeedChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnTokenInvalidListener;
import com.zenberix.wzzbvideoplayer.listeners.OnVideoSignalInitListener;
import com.zenberix.wzzbvideoplayer.log.BJFileLog;
import com.zenberix.wzzbvideoplayer.log.BJLog;
import com.zenberix.wzzbvideoplayer.player.IPlayer;
import com.zenberix.wzzbvideoplayer.player.InternalTimerCounter;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.player.PlayerType;
import com.zenberix.wzzbvideoplayer.player.error.PlayerError;
import com.zenberix.wzzbvideoplayer.player.ijk.IjkPlayer;
import com.zenberix.wzzbvideoplayer.player.sys.SysPlayer;
import com.zenberix.wzzbvideoplayer.playerdatasource.CacheDataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.DataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.DirectStreamsDataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.DirectVideoItemDataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.PathDataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.RoomInfoDataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.VideoInfoDataSource;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;
import com.zenberix.wzzbvideoplayer.util.DeviceInfoUtil;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;
import com.zenberix.live.videomeeting.utils.MyPhoneListener;
import com.zenberix.wzzbvideoplayer.util.NetUtils;
import com.zenberix.wzzbvideoplayer.util.PlayerDataLoader;
import com.zenberix.wzzbvideoplayer.util.VideoUtils;
import com.zenberix.wzzbvideoplayer.widget.ZenbeRixPlayerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Video Player Impl
 */
class ZenbeRixVideoPlayerImpl implements ZenbeRixVideoPlayer, OnDataSourceStateChangeListener {
    private static final String TAG = "ZenbeRixVideoPlayerImpl";
    private Context context;
    private ZenbeRixPlayerView playerView;
    /**
     * Engine created by initPlayer; it stays null only if initPlayer got a type it does not
     * recognise. Most methods null-check it, but play, stop, supportLooping, setPlayerVolume and
     * the video size getters call it directly.
     */
    private IPlayer internalPlayer;
    /**
     * Bound to the main looper; status changes and error callbacks are posted through it so user
     * listeners run on the main thread.
     */
    private Handler uiHandler;
    /**
     * Created with a 1000 ms interval in the constructor; setPlayRate rescales the interval so one
     * tick still matches about one second of media.
     */
    private InternalTimerCounter timerCounter;
    /**
     * Replaced by each setupWith call and set to null by release(); changeDefinition,
     * getCurrentDefinition and getDefinitionList use it without a null check, so a setup must come
     * first.
     */
    private DataSource dataSource;
    private CacheProgressTask cacheProgressTask;
    private PlayerStatisticsHelper statisticsHelper;
    private PlayerDataLoader playerInfoLoader;
    private BreakPointMemoryHelper breakPointMemoryHelper;
    private OnlineStreamDataSourceHelper onlineStreamDataSourceHelper;
    private TelephonyManager telephonyManager;
    /**
     * Defaults to true, so onPause keeps playing unless supportBackgroundAudio(false) was called.
     */
    private boolean supportBackgroundAudio = true;
    /**
     * Recorded by onPause as whether the engine was STARTED, so onResume only restarts playback
     * that the pause itself stopped.
     */
    private boolean needPlayWhenResumedFromBackground = false;
    /**
     * Remembered so postResume can reapply looping after reset() without the caller setting it
     * again.
     */
    private boolean supportLooping = false;
    /**
     * Raised by reset() and lowered by the status listener on the next STARTED status, which is
     * when looping and speed are reapplied.
     */
    private boolean internalPosResumeSetting = false;
    private boolean autoPlay = true;
    /**
     * Turned on only by a "true" result from the low-flow request made at first frame; it gates
     * the DNS detection done on common errors.
     */
    private boolean isNetworkDetect = false;
    private float playRate = 1.0f;
    /**
     * Target second of a pending seek, or -1 when none. The seek-target event sets it;
     * seek-complete, play-complete and reset clear it.
     */
    private int seekingTime = -1;
    private MyPhoneListener myPhoneListener = null;
    /**
     * Wall-clock milliseconds of the first common error since the last first frame, or 0; the
     * first-frame handler reports the elapsed time and clears it.
     */
    private long beginTime = 0;

    private Disposable loadOnlineStreamDisposable;
    private CustomParams customParams;
    /**
     * Last error code and message given to errorCallback; reset() and release() set them back to 0
     * and an empty string.
     */
    private int errorCode;
    private String errorMsg;
    /**
     * Single-slot sinks: a new add or set call replaces the previous listener rather than adding
     * one.
     */
    private OnLogReportListener onPlayerReportListener;
    private OnDataLoadListener onDataLoadListener;
    private OnNetworkDetectListener networkDetectListener;

    private OnTokenInvalidListener tokenInvalidListener;
    /**
     * Subscriptions kept so release() can dispose them: the signal-file download, the low-flow
     * request and the online-stream load.
     */
    private Disposable disposableOfDownloadSignalFile;
    private Disposable disposableOfRequestLowFlow;

    /**
     * Written by the counter with each position that passes its validity checks.
     */
    private int savedCurrentPosition;

    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners while a dispatch loop iterates,
     * and lets engine threads iterate while the main thread registers, with no
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnPlayerErrorListener> errorListenerList;
    private CopyOnWriteArrayList<OnPlayerStatusChangeListener> statusChangeListenerList;
    private CopyOnWriteArrayList<OnPlayingTimeChangeListener> playingTimeChangeListenerList;
    private CopyOnWriteArrayList<OnBufferedUpdateListener> onBufferingUpdateListenerList;
    private CopyOnWriteArrayList<OnBufferingListener> onBufferingListenerList;
    private CopyOnWriteArrayList<OnSeekCompleteListener> onSeekCompleteListenerList;
    private CopyOnWriteArrayList<OnSpeedChangeListener> onSpeedListenerList;
    private CopyOnWriteArrayList<OnCacheProgressChangeListener> onCacheProgressChangeListenerList;
    private CopyOnWriteArrayList<OnVideoSignalInitListener> onVideoSignalInitListenerList;
    private CopyOnWriteArrayList<OnPrepareListener> onPrepareListenerList;
    private CopyOnWriteArrayList<OnFirstFrameListener> onFirstFrameListenerList;
    private CopyOnWriteArrayList<OnCacheInfoListener> onCacheInfoListenerList;
    private CopyOnWriteArrayList<OnReReportListener> reReportListenerList;

    /**
     * Handed to each data source before make(), so it only affects setups called after
     * setPreferredDefinitions; the cache setup does not pass it on.
     */
    private Iterable<VideoDefinition> preferredDefinitions;

    /**
     * Timer callback that turns engine position into listener updates once per tick and feeds the
     * statistics helper.
     */
    private OnCounterListener onCounterListener = new OnCounterListener() {
        @Override
        public void onCounterUpdated() {
            // Seconds, from getCurrentPosition, which divides engine milliseconds by 1000.
            int currentPosition = getCurrentPosition(); // second
            int duration = getDuration();
            int bufferPercent = getBufferPercentage();
            // avoid null
            if (dataSource == null) {
                return;
            }
            // Direct-streaming sources skip the range check and report even with a duration of 0;
            // other sources need a positive duration and a non-negative position before anything
            // is sent.
            if (!dataSource.isDirectStreaming()
                    && (duration <= 0 || currentPosition < 0)) {
                return;
            }
            savedCurrentPosition = currentPosition;
            // Ticks before a pending seek target are dropped. Seeking to 120 s sets seekingTime to
            // 120: a stale tick at 100 is ignored, a tick at 120 is delivered but keeps the target
            // unless 120 is the duration, and a tick at 121 is delivered and clears it to -1. With
            // no seek the value is -1, so every position passes.
            if (currentPosition >= seekingTime) {
                if (currentPosition > seekingTime || currentPosition == duration) {
                    seekingTime = -1;
                }
                for (OnPlayingTimeChangeListener listener : playingTimeChangeListenerList) {
                    listener.onPlayingTimeChange(currentPosition, duration);
                }
            }

            // Statistics and buffered-percentage listeners get every tick, including those held
            // back from the time listeners by a pending seek.
            if (statisticsHelper != null) {
                statisticsHelper.onPlayingTimeChange(currentPosition, duration);
            }

            for (OnBufferedUpdateListener listener : onBufferingUpdateListenerList) {
                listener.onBufferedPercentageChange(bufferPercent);
            }
            // Logs only on positions divisible by five, for example 0, 5 and 10, so the file log
            // gets a sample rather than every tick.
            if (currentPosition % 5 == 0) {
                BJFileLog.d(ZenbeRixVideoPlayerImpl.class,
                        "onCounterUpdated " + currentPosition + ", buffer=" + bufferPercent);
            }
        }

        // Per-second tick, forwarded only to statistics.
        @Override
        public void onSecondUpdated() {
            if (statisticsHelper != null) {
                statisticsHelper.onSecondUpdated();
            }
        }
    };


    /**
     * Engine status hook: logs the status, reapplies settings after a reset, then posts the change
     * to user listeners.
     */
    private OnPlayerStatusChangeListener mInternalStatusChangeListener = new OnPlayerStatusChangeListener() {
        @Override
        public void onStatusChange(final PlayerStatus status) {
            outputLog("update status " + status);
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "update status " + String.valueOf(status));
            // The first STARTED after reset() runs postResume to reapply looping and play rate,
            // and the flag is cleared first so later starts do not repeat it.
            if (internalPosResumeSetting) {
                if (status == PlayerStatus.STATE_STARTED) {
                    internalPosResumeSetting = false;
                    postResume();
                }
            }

            // Posted to the main looper, so user listeners run on the main thread whichever thread
            // the engine reports from, and they see the status after this method has returned.
            if (uiHandler != null) {
                uiHandler.post(() -> {
                    for (OnPlayerStatusChangeListener listener : statusChangeListenerList) {
                        listener.onStatusChange(status);
                    }
                });
            }
        }
    };


    /**
     * Fills the shared player-error logger's model from customParams and device build fields, then
     * posts the engine's report; it does nothing when params, extras or customParams are null.
     */
    private OnPlayerErrorReportListener mPlayerErrorReportListener = new OnPlayerErrorReportListener() {
        @Override
        public void onPlayerErrorReport(HashMap<String, String> params, HashMap<String, String> extras) {
            if (params == null || extras == null || customParams == null) {
                return;
            }
            // Entity number comes from videoId when entityType is "2" and from entityNumber when
            // it is "3"; other types leave the logger's earlier value.
            if ("2".equals(customParams.entityType)) {
                ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().setEntityNumber(customParams.videoId);
            }
            if ("3".equals(customParams.entityType)) {
                ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().setEntityNumber(customParams.entityNumber);
            }
            ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().getLogModel().setApp(customParams.entityType);
            ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().getLogModel().setDid(Build.BRAND);
            ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().getLogModel().setModel(Build.MODEL);
            ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().postError(params, extras);
        }
    };


    /**
     * Engine error hook: it logs the error, tries another CDN for common errors, and otherwise
     * maps the engine code to a public error code for error listeners and the statistics helper.
     */
    private OnErrorEventListener mInternalErrorEventListener = new OnErrorEventListener() {
        @Override
        public void onErrorEvent(int subCode, Bundle bundle) {
            outputLog("onError : code = " + subCode + ", Message = " + (bundle == null ? "no message" : bundle.toString()));
            BJFileLog.e(ZenbeRixVideoPlayerImpl.class, "onInternalErrorEvent : code = " + subCode + ", Message = " + (bundle == null ? "no message" : bundle.toString()));
            // Timer counter and statistics see each error event before the switch decides how to
            // handle it.
            timerCounter.proxyPlayEvent(subCode, bundle);
            statisticsHelper.onPlayEvent(subCode, bundle);

            // Message comes from the "string_data" key and the detail code from "int_arg1"; a null
            // bundle gives "no message" and 0.
            String message = bundle == null ? "no message" : bundle.getString("string_data");
            int sub_code = bundle == null ? 0 : bundle.getInt("int_arg1", 0);

            switch (subCode) {
                case -88011: // common error
                    outputLog("occur common error");
                    // Only the first failure is stamped, so after several CDN switches the
                    // first-frame report measures from the first failure to recovery.
                    if (beginTime == 0) {
                        beginTime = System.currentTimeMillis();
                    }

                    // DNS detection runs only when a detect listener is set and the low-flow check
                    // at first frame turned isNetworkDetect on.
                    if (networkDetectListener != null && isNetworkDetect) {
                        // URL and CDN are captured before switchCDN below changes the data source,
                        // so the detection report names the CDN that failed.
                        String url = dataSource.getUrl();
                        String cdn = dataSource.getVideoCdn();
                        // A separate thread is used because InetAddress.getAllByName does a
                        // blocking DNS lookup, which Android forbids on the main thread.
                        new Thread(() -> {
                            String detectIp = "";
                            try {
                                List<InetAddress> names = Arrays.asList(InetAddress.getAllByName(LPBJUrl.parse(url).getHost()));
                                for (int i = 0; i < names.size(); i++) {
                                    try {
                                        String ipStr = names.get(i).toString();
                                        // InetAddress.toString gives "hostname/address", so the
                                        // part after the slash is the literal address; only the
                                        // first resolved address is taken, and a failed lookup
                                        // leaves detectIp empty.
                                        detectIp = ipStr.split("/")[1];
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            networkDetectListener.getDetectResult(url, detectIp, detectResultModel -> {
                                // Result arrives on whatever thread the listener chooses, so the
                                // report is posted to the main looper and checked again there,
                                // since release() may have cleared the data source in between.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> {
                                    if (statisticsHelper != null && dataSource != null) {
                                        statisticsHelper.onPlayerFailedReport("5",
                                                cdn,
                                                String.valueOf(1060),
                                                detectResultModel != null ? detectResultModel.errorCode : "",
                                                detectResultModel != null ? detectResultModel.errorMsg : "",
                                                "");
                                    }
                                });
                            });
                        }).start();
                    }

                    // When the data source has another CDN it reports "3" with the new CDN and
                    // replays on it; when none is left it reports "1" and gives error 1060 to the
                    // error listeners.
                    if (dataSource.switchCDN()) {
                        if (statisticsHelper != null) {
                            statisticsHelper.onPlayerFailedReport("3",
                                    dataSource.getVideoCdn(),
                                    String.valueOf(1060),
                                    String.valueOf(sub_code), message, "");
                        }
                        outputLog("change cdn to " + dataSource.getUrl());
                        String auto_trans_url = dataSource.getUrl();
                        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "change cdn to " + auto_trans_url);
                        // resetAndPlay clears the error state and reloads the same data source,
                        // which now points at the new CDN, from obtainStartPosition.
                        resetAndPlay(); // 切换CDN
                    } else {
                        if (statisticsHelper != null) {
                            statisticsHelper.onPlayerFailedReport("1",
                                    "",
                                    String.valueOf(1060),
                                    String.valueOf(sub_code), message, "");
                        }
                        errorCallback(1060,
                                message + " sub_code : " + sub_code);
                    }
                    break;
                case -88019: // http error
                    outputLog("occur http error");
                    // Same "int_arg1" value as sub_code, read here as the HTTP status.
                    int httpErrorCode = bundle != null ? bundle.getInt("int_arg1", 0) : 0;
                    outputLog("http error code : " + httpErrorCode);
                    // HTTP 403 becomes public error 1040 with a fixed "403" message; any other
                    // status becomes 1060. Both are reported to statistics as "1".
                    if (httpErrorCode == 403) {
                        errorCallback(1040,
                                "403 sub_code : " + subCode);
                        if (statisticsHelper != null) {
                            statisticsHelper.onPlayerFailedReport("1",
                                    "",
                                    String.valueOf(1040),
                                    String.valueOf(httpErrorCode), message, "");
                        }
                    } else {
                        errorCallback(1060,
                                message + " sub_code : " + subCode);
                        if (statisticsHelper != null) {
                            statisticsHelper.onPlayerFailedReport("1",
                                    "",
                                    String.valueOf(1060),
                                    String.valueOf(httpErrorCode), message, "");
                        }
                    }
                    break;
                // Codes 1030 and 1050 pass through unchanged as public error codes, with a
                // matching statistics report.
                case 1030:
                    errorCallback(1030,
                            message + " sub_code : " + subCode);
                    if (statisticsHelper != null) {
                        statisticsHelper.onPlayerFailedReport("1",
                                "",
                                String.valueOf(1030),
                                String.valueOf(sub_code), message, "");
                    }
                    break;
                case 1050:
                    errorCallback(1050,
                            message + " sub_code : " + subCode);
                    if (statisticsHelper != null) {
                        statisticsHelper.onPlayerFailedReport("1",
                                "",
                                String.valueOf(1050),
                                String.valueOf(sub_code), message, "");
                    }
                    break;
                // Other codes go to the error listeners with the engine code itself as the error
                // code and are not reported to statistics.
                default:
                    errorCallback(subCode,
                            bundle == null ? "no message sub_code : " : message + " sub_code : " + sub_code);
                    break;
            }

            // Bundle is emptied once handled, so a listener that keeps a reference to it will
            // later find it empty.
            if (bundle != null) {
                bundle.clear();
            }
        }
    };


    /**
     * 引擎事件
     */
    private OnPlayerEventListener mInternalPlayerEventListener = new OnPlayerEventListener() {
        // Engine event hook: it turns event codes into listener calls, clears the seek target and
        // saves the position at completion and seek end.
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            timerCounter.proxyPlayEvent(eventCode, bundle);
            statisticsHelper.onPlayEvent(eventCode, bundle);
            switch (eventCode) {
                case -99016: // play complete
                    // Durations are engine milliseconds converted to seconds, and the same value
                    // is sent as position so the UI ends at full length even if the last tick fell
                    // short.
                    for (OnPlayingTimeChangeListener listener : playingTimeChangeListenerList) {
                        listener.onPlayingTimeChange(internalPlayer.getDuration() / 1000,
                                internalPlayer.getDuration() / 1000);
                    }
                    seekingTime = -1;
                    // Saves the position when playback completes; memoryHelperUpdateImmediately
                    // accepts the PLAYBACK_COMPLETED status as well as STARTED.
                    memoryHelperUpdateImmediately();

                    outputLog("play complete");
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "play complete");
                    break;
                case -99010: // buffering start
                    for (OnBufferingListener listener : onBufferingListenerList) {
                        listener.onBufferingStart();
                    }
                    outputLog("buffer start");
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "buffer start");
                    break;
                case -99011: // buffering end
                    for (OnBufferingListener listener : onBufferingListenerList) {
                        listener.onBufferingEnd();
                    }
                    outputLog("buffer end");
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "buffer end");
                    break;
                case -99014: // seek complete
                    for (OnSeekCompleteListener listener : onSeekCompleteListenerList) {
                        listener.onSeekComplete();
                    }
                    // Position is saved before seekingTime clears, so the breakpoint holds the
                    // seek result and the next tick is delivered normally.
                    memoryHelperUpdateImmediately();
                    seekingTime = -1;
                    outputLog("seek complete " + getCurrentPosition());
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "seek complete " + getCurrentPosition());
                    break;
                // Render is bound only once the engine is prepared; prepare listeners are told
                // before any automatic play() starts the engine.
                case -99018: // prepared
                    if (playerView != null) {
                        playerView.bindRender();
                    }
                    outputLog("onPreparedinstance : " + ZenbeRixVideoPlayerImpl.this);
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "onPreparedinstance : " + ZenbeRixVideoPlayerImpl.this);
                    for (OnPrepareListener listener : onPrepareListenerList) {
                        listener.onPrepare();
                    }
                    // play() starts only when a player view is bound, so autoPlay without
                    // bindPlayerView leaves the engine prepared but idle.
                    if (autoPlay) {
                        play();
                    }
                    break;
                // Passes width, height and the sample aspect ratio numerator and denominator from
                // "int_arg1" to "int_arg4" to the view; the view needs all four to size the
                // picture.
                case -99017: // video size changed
                    if (bundle != null) {
                        int width = bundle.getInt("int_arg1");
                        int height = bundle.getInt("int_arg2");

                        int sarNum = bundle.getInt("int_arg3");
                        int sarDen = bundle.getInt("int_arg4");
                        if (playerView != null) {
                            playerView.onVideoSizeChange(width, height, sarNum, sarDen);
                        }
                    }
                    break;
                case -99013: // seek target, in milliseconds
                    // Target comes in milliseconds and is truncated to whole seconds: 125500 ms
                    // becomes 125, matching the counter's second units.
                    seekingTime = bundle.getInt("int_data") / 1000;
                    break;
                case -99053: // speed changed
                    float speed = bundle.getFloat("float_data");
                    for (OnSpeedChangeListener listener : onSpeedListenerList) {
                        listener.onSpeedChanged(speed);
                    }
                    outputLog("speed change " + speed);
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "speed change " + speed);
                    break;
                case -99055: // first frame rendered
                    for (OnFirstFrameListener listener : onFirstFrameListenerList) {
                        listener.onFirstFrame();
                    }
                    // A non-zero beginTime means errors happened since the last first frame. An
                    // error at 10000 ms followed by a frame at 13500 ms reports "3500" as type
                    // "2", and beginTime is reset to 0.
                    if (statisticsHelper != null) {
                        statisticsHelper.onNewFirstFrameEvent(context);
                        if (beginTime != 0) {
                            long timeInterval = System.currentTimeMillis() - beginTime;
                            statisticsHelper.onPlayerFailedReport("2", "", "", "",
                                    "", String.valueOf(timeInterval));
                            beginTime = 0;
                        }
                    }
                    // Each first frame, including the one after a CDN switch, sets the video
                    // signal up again from customParams.signal.
                    if (customParams != null) {
                        onVideoSignalInit(customParams.signal);
                    }
                    outputLog("first frame");
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "first frame");

                    if (customParams != null) {
                        // Each first frame with customParams asks the server whether DNS detection
                        // is on; the answer sets isNetworkDetect for later common errors.
                        disposableOfRequestLowFlow = playerInfoLoader.requestLowFlow(customParams.entityNumber, "wenzaizhibo_dns_check")
                                .subscribeWith(new OkResSubscribe<JsonObject>() {
                                    @Override
                                    public void onSuccess(JsonObject jsonObject) {
                                        try {
                                            // Only a "result" field whose string is exactly "true"
                                            // turns detection on. A missing or non-string field
                                            // throws, and the catch turns it off, as does
                                            // onFailed.
                                            String res = jsonObject.get("result").getAsString();
                                            if (res.equals("true")) {
                                                isNetworkDetect = true;
                                            }
                                        } catch (Exception e) {
                                            isNetworkDetect = false;
                                        }
                                    }

                                    @Override
                                    public void onFailed(long subCode, String msg) {
                                        isNetworkDetect = false;
                                    }
                                });
                    }

                    break;
                default:
                    break;
            }
            if (bundle != null) {
                bundle.clear();
            }
        }
    };

    /**
     * Package-private default that picks the IjkPlayer engine.
     */
    ZenbeRixVideoPlayerImpl(Context context) {
        this(context, PlayerType.IJKPlayer);
    }

    /**
     * Lists and the timer counter are built before initPlayer because attachListeners registers
     * the counter listener, and initStatistic runs after it so the statistics helper gets the new
     * engine.
     */
    public ZenbeRixVideoPlayerImpl(Context context, PlayerType type) {
        errorListenerList = new CopyOnWriteArrayList<>();
        statusChangeListenerList = new CopyOnWriteArrayList<>();
        playingTimeChangeListenerList = new CopyOnWriteArrayList<>();
        onBufferingUpdateListenerList = new CopyOnWriteArrayList<>();
        onBufferingListenerList = new CopyOnWriteArrayList<>();
        onSeekCompleteListenerList = new CopyOnWriteArrayList<>();
        onSpeedListenerList = new CopyOnWriteArrayList<>();
        onCacheProgressChangeListenerList = new CopyOnWriteArrayList<>();
        onVideoSignalInitListenerList = new CopyOnWriteArrayList<>();
        onPrepareListenerList = new CopyOnWriteArrayList<>();
        onFirstFrameListenerList = new CopyOnWriteArrayList<>();
        onCacheInfoListenerList = new CopyOnWriteArrayList<>();
        reReportListenerList = new CopyOnWriteArrayList<>();
        this.context = context;
        this.uiHandler = new Handler(Looper.getMainLooper());
        // A null type falls back to IjkPlayer; any other type initPlayer does not recognise leaves
        // internalPlayer null.
        if (type == null) {
            type = PlayerType.IJKPlayer;
        }
        playerInfoLoader = new PlayerDataLoader();
        timerCounter = new InternalTimerCounter(1000);
        onlineStreamDataSourceHelper = new OnlineStreamDataSourceHelper();
        initPlayer(type);
        initStatistic(context);
        initPhoneListener();
        outputLog("ZenbeRixVideoPlayerImpl<Init>  instance :" + this);
        outputLog("ZenbeRixVideoPlayerImpl<Init>  device model :" + DeviceInfoUtil.getDeviceModel());
        outputLog("ZenbeRixVideoPlayerImpl<Init>  device manufacturer :" + DeviceInfoUtil.getDeviceManufacturer());
        outputLog("ZenbeRixVideoPlayerImpl<Init>  device brand :" + DeviceInfoUtil.getDeviceBrand());
        outputLog("ZenbeRixVideoPlayerImpl<Init>  device product :" + DeviceInfoUtil.getDeviceProduct());
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "ZenbeRixVideoPlayerImpl<Init>  instance :" + this);
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "device model : " + DeviceInfoUtil.getDeviceModel());
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "device manufacturer : " + DeviceInfoUtil.getDeviceManufacturer());
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "device brand : " + DeviceInfoUtil.getDeviceBrand());
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "device product : " + DeviceInfoUtil.getDeviceProduct());

    }

    /**
     * 挂载各种接口
     */
    private void attachListeners() {
        // Wires the counter and the four internal engine hooks; it runs each time initPlayer
        // creates an engine.
        timerCounter.setCounterListener(onCounterListener);
        if (internalPlayer != null) {
            internalPlayer.setOnPlayerStatusChangeListener(mInternalStatusChangeListener);
            internalPlayer.setOnPlayerEventListener(mInternalPlayerEventListener);
            internalPlayer.setOnErrorEventListener(mInternalErrorEventListener);
            internalPlayer.setOnPlayerErrorReportListener(mPlayerErrorReportListener);
        }
    }

    /**
     * 取消挂载各种接口
     */
    private void detachListeners() {
        // Unhooks the counter and engine callbacks so a stopping engine no longer reaches this
        // wrapper.
        timerCounter.setCounterListener(null);
        if (internalPlayer != null) {
            internalPlayer.setOnPlayerStatusChangeListener(null);
            internalPlayer.setOnPlayerEventListener(null);
            internalPlayer.setOnErrorEventListener(null);
        }
    }

    /**
     * Clears every user-facing listener and single-slot sink; release() calls it first, so users
     * get no callbacks from the teardown that follows.
     */
    private void detachUserListeners() {
        tokenInvalidListener = null;
        onPlayerReportListener = null;
        onDataLoadListener = null;
        errorListenerList.clear();
        playingTimeChangeListenerList.clear();
        onBufferingUpdateListenerList.clear();
        onBufferingListenerList.clear();
        onSeekCompleteListenerList.clear();
        statusChangeListenerList.clear();
        onCacheProgressChangeListenerList.clear();
        onSpeedListenerList.clear();
        onVideoSignalInitListenerList.clear();
        onPrepareListenerList.clear();
        onFirstFrameListenerList.clear();
        onCacheInfoListenerList.clear();
        reReportListenerList.clear();
    }

    /**
     * 热切换播放器
     */
    private void hotSwitchPlayer(PlayerType type) {
        // Listeners are detached before the old engine stops, so its stop and destroy events are
        // not handled; initPlayer then attaches the same hooks to the new engine.
        detachListeners();
        if (internalPlayer != null) {
            internalPlayer.stop();
            internalPlayer.destroy();
            internalPlayer = null;
        }
        initPlayer(type);
    }

    private void initPhoneListener() {
        // The phone listener is built and registered on the main thread: from any other thread the
        // work is posted to the main looper and finishes after the constructor returns. The null
        // check in each branch stops a second registration.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                if (myPhoneListener == null) {
                    MyPhoneListener.PhoneStateListener phoneStateListener = phonestate -> {
                        // Any change of call state saves the current position.
                        memoryHelperUpdateImmediately();
                    };
                    myPhoneListener = new MyPhoneListener(phoneStateListener);
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                }
            });
        } else {
            if (myPhoneListener == null) {
                MyPhoneListener.PhoneStateListener phoneStateListener = phonestate -> {
                    memoryHelperUpdateImmediately();
                };
                myPhoneListener = new MyPhoneListener(phoneStateListener);
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    }
    
    /**
     * 初始化播放器
     *
     * @param type {@link PlayerType}
     */
    private void initPlayer(PlayerType type) {
        // IJKPlayer and SYSTPlayer are the two types handled; any other type returns before
        // attaching listeners or starting the file log.
        if (type == PlayerType.IJKPlayer) {
            internalPlayer = new IjkPlayer();
            outputLog("player type : ijk");
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "player type : ijk");
        } else if (type == PlayerType.SYSTPlayer) {
            internalPlayer = new SysPlayer();
            outputLog("player type : sys");
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "player type : sys");
        } else {
            return;
        }
        attachListeners();
        BJFileLog.start();
    }

    /**
     * Gives the statistics helper the engine created just before; initPlayer must run first or the
     * helper gets null.
     */
    private void initStatistic(Context context) {
        statisticsHelper = new PlayerStatisticsHelper();
        statisticsHelper.setContext(context);
        statisticsHelper.setInternalPlayer(internalPlayer);
        BJFileLog.start();
    }

    /**
     * Hands the data source to the engine without starting it. The start position is set before
     * setDataSource so the engine opens there, and statistics timing starts with a fresh play
     * index for each load.
     */
    private void loadDataSource() {
        outputLog("loadDataSource");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "loadDataSource");
        if (internalPlayer == null) {
            return;
        }
        // Timestamp for "step21" is stored on the static helper for later statistics.
        PlayerStatisticsHelper.saveStep("step21", System.currentTimeMillis());
        internalPlayer.setStartPosition(obtainStartPosition());
        internalPlayer.setDataSource(dataSource);
        if (statisticsHelper != null) {
            statisticsHelper.startTimingReport();
            statisticsHelper.setCustomHubbleParams(customParams);
            statisticsHelper.setCatonDisposable();
            statisticsHelper.setPlayIndex(VideoUtils.formatReportTime(new Date()));
        }
        // Custom info is filled only after the engine has the data source, and only when
        // setCustomParams was called.
        if (customParams != null) {
            dataSource.fillCustomInfo(customParams);
        }
    }

    /**
     * Same steps as loadDataSource followed by play(), which starts only if a view is bound; used
     * after CDN switches, definition changes, ready callbacks and online-stream loads.
     */
    private void loadDataSourceAndTryToPlay() {
        outputLog("loadDataSourceAndTryToPlay");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "loadDataSourceAndTryToPlay");
        if (internalPlayer == null) {
            return;
        }
        PlayerStatisticsHelper.saveStep("step21", System.currentTimeMillis());
        internalPlayer.setStartPosition(obtainStartPosition());
        internalPlayer.setDataSource(dataSource);
        if (statisticsHelper != null) {
            statisticsHelper.startTimingReport();
            statisticsHelper.setCustomHubbleParams(customParams);
            statisticsHelper.setCatonDisposable();
            statisticsHelper.setPlayIndex(VideoUtils.formatReportTime(new Date()));
        }
        if (customParams != null) {
            dataSource.fillCustomInfo(customParams);
        }
        play();
    }


    /**
     * Requests play URLs on the io scheduler and handles the result on the main thread. On success
     * the URLs go to the online-stream helper and the current dataSource field is loaded and
     * played; on failure NetUtils turns the throwable into a code and message for errorCallback.
     */
    private void loadOnlineStreamItem(String sessionID, String token, String vLogin) {
        outputLog("load online stream item");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "loadOnlineStreamItem sessionId" + sessionID);
        loadOnlineStreamDisposable = playerInfoLoader.getPlayUrlBySessionId(sessionID, token, vLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playbackUrlModels -> {
                    onlineStreamDataSourceHelper.setDirectStreamingUrls(playbackUrlModels);
                    outputLog("load video success " + onlineStreamDataSourceHelper.getVideoUri());
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "load video success " + onlineStreamDataSourceHelper.getVideoUri());
                    loadDataSourceAndTryToPlay();
                }, throwable -> {
                    outputLog("load video item fail: " + throwable.getMessage());
                    BJFileLog.e(ZenbeRixVideoPlayerImpl.class, "load video item fail: " + throwable.getMessage());
                    PlayerError playerError = NetUtils.convertException(throwable);
                    errorCallback(playerError.getCode(), playerError.getMessage());
                });
    }


    /**
     * 获取开始播放位置处理
     *
     * @return seconds
     */
    private int obtainStartPosition() {
        // Returns 0 without an engine, customParams or a key. Otherwise a startTime of -1 with
        // memory enabled means the saved local position is used; any other value is used as given.
        int startPosition = 0;
        if (internalPlayer == null || customParams == null) {
            return 0;
        }
        String key;
        // Key is videoId when entityType is "2" and curRoomNumber otherwise.
        if (customParams.entityType.equals("2")) {
            key = customParams.videoId;
        } else {
            key = customParams.curRoomNumber;
        }
        if (TextUtils.isEmpty(key)) {
            return 0;
        }

        if (breakPointMemoryHelper != null && customParams.startTime == -1) {
            // Stored key is the base key followed by sessionId and userNumber: "v1", "s9" and "u3"
            // give "v1s9u3", the same form memoryHelperUpdateImmediately and isHaveBreakPoint use.
            startPosition = breakPointMemoryHelper.getPlayedPositionByKey(key + customParams.sessionId + customParams.userNumber);
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "key :" + key + " session :" + customParams.sessionId + "local : " + startPosition);
        } else {
            startPosition = customParams.startTime;
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "key:" + key + " session :" + customParams.sessionId + " cloud : " + startPosition);
        }

        return startPosition;
    }

    /**
     * A signal that names an existing file is reported as is; otherwise it is downloaded into a
     * fixed file in the app files directory, which each download overwrites, and listeners get the
     * file or the failure.
     */
    private void onVideoSignalInit(String signal) {
        if (TextUtils.isEmpty(signal)) {
            return;
        }

        File file = new File(signal);
        if (file.exists()) {
            for (OnVideoSignalInitListener listener : onVideoSignalInitListenerList) {
                listener.onVideoSignalInitSuccess(file, null);
            }
        } else {
            String filesPath = context.getFilesDir().getPath();
            File signalFile = new File(filesPath, "wenzaisignal.json");
            if (playerInfoLoader != null) {
                disposableOfDownloadSignalFile = playerInfoLoader.downloadSignalFile(signal, signalFile, new OkResSubscribe<File>() {
                    @Override
                    public void onFailed(long subCode, String msg) {
                        for (OnVideoSignalInitListener listener : onVideoSignalInitListenerList) {
                            listener.onVideoSignalInitFailed(subCode, msg);
                        }
                    }

                    @Override
                    public void onSuccess(File signal) {
                        for (OnVideoSignalInitListener listener : onVideoSignalInitListenerList) {
                            listener.onVideoSignalInitSuccess(signal, null);
                        }
                    }
                });
            }
        }
    }


    /**
     * Sends each message to the debug log and, when set, to the report listener, so hosts can show
     * the player's own log.
     */
    private void outputLog(String msg) {
        BJLog.d(msg);
        if (onPlayerReportListener != null) {
            onPlayerReportListener.onReport(msg);
        }
    }

    /**
     * Reapplies the remembered looping and play rate to the engine; it runs once after each reset,
     * when the engine next reaches STARTED.
     */
    private void postResume() {
        internalPlayer.setLooping(supportLooping);
        internalPlayer.setSpeed(playRate);
    }

    /**
     * Error state and the seek target are cleared even with no engine; only with an engine is it
     * reset and postResume armed.
     */
    private void reset() {
        outputLog("reset");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "reset");
        errorCode = 0; // 重置错误码
        errorMsg = "";
        seekingTime = -1;
        if (internalPlayer == null) {
            return;
        }
        internalPlayer.reset();
        internalPosResumeSetting = true;
    }

    private void resetAndPlay() {
        reset();
        loadDataSourceAndTryToPlay();
    }

    /**
     * Throws IllegalStateException when no view is bound, so pause() and stop() need
     * bindPlayerView first. The keep-screen-on flag only changes when the view's context is an
     * Activity.
     */
    private void setFlagKeepScreenOn(boolean isKeepOn) {
        if (playerView == null) {
            outputLog("player view == null " + this);
            throw new IllegalStateException("playerView is null, call bindPlayerView first!");
        }

        if (playerView.getContext() instanceof Activity) {
            Activity curActivity = (Activity) playerView.getContext();
            if (isKeepOn) {
                curActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                curActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

    }

    ///////////////////  PUBLIC METHODS

    @Override
    public void addOnBufferUpdateListener(OnBufferedUpdateListener listener) {
        // Listener lists allow duplicates here; only status and playing-time listeners are checked
        // before they are added.
        onBufferingUpdateListenerList.add(listener);
    }

    @Override
    public void addOnBufferingListener(OnBufferingListener listener) {
        onBufferingListenerList.add(listener);
    }

    @Override
    public void addOnCacheInfoListener(OnCacheInfoListener listener) {
        onCacheInfoListenerList.add(listener);
    }

    @Override
    public void addOnCacheProgressChangeListener(OnCacheProgressChangeListener listener) {
        onCacheProgressChangeListenerList.add(listener);
    }

    /**
     * Single slot: a new listener replaces the old one.
     */
    @Override
    public void addOnDataLoadStatusListener(OnDataLoadListener listener) {
        onDataLoadListener = listener;
    }

    @Override
    public void addOnFirstFrame(OnFirstFrameListener listener) {
        onFirstFrameListenerList.add(listener);
    }

    @Override
    public void addOnPlayerErrorListener(OnPlayerErrorListener listener) {
        errorListenerList.add(listener);
    }

    /**
     * 可叠加的
     *
     * @param listener {@link OnPlayerStatusChangeListener}
     */
    @Override
    public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
        // Duplicates are ignored, so adding the same listener twice still gives one callback per
        // event.
        if (!statusChangeListenerList.contains(listener)) {
            statusChangeListenerList.add(listener);
        }
    }

    @Override
    public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
        if (!playingTimeChangeListenerList.contains(listener)) {
            playingTimeChangeListenerList.add(listener);
        }
    }

    @Override
    public void addOnPrepareListener(OnPrepareListener listener) {
        onPrepareListenerList.add(listener);
    }

    @Override
    public void addOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListenerList.add(listener);
    }

    @Override
    public void addOnSpeedChangeListener(OnSpeedChangeListener listener) {
        onSpeedListenerList.add(listener);
    }

    @Override
    public void addOnVideoSignalInitListener(OnVideoSignalInitListener listener) {
        onVideoSignalInitListenerList.add(listener);
    }

    @Override
    public void addReReportListener(OnReReportListener listener) {
        reReportListenerList.add(listener);
    }

    /**
     * Single slot used by outputLog; a new listener replaces the previous one.
     */
    @Override
    public void addReportListener(OnLogReportListener l) {
        onPlayerReportListener = l;
    }

    @Override
    public void bindPlayerView(ZenbeRixPlayerView view) {
        // Rebinding the same view does nothing; a new view gets the current engine and render type
        // 0. The keep-screen-on calls in play, pause and stop need a bound view.
        if (playerView == view) {
            return;
        }
        outputLog("player view set " + this);
        playerView = view;
        view.setVideoPlayer(internalPlayer);
        view.setRenderType(0);
        outputLog("bindPlayerView");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "-----------------------------------------------bindPlayerView-----------------------------------------------");
    }

    @Override
    public boolean changeDefinition(VideoDefinition definition) {
        outputLog("changeDefinition : " + definition);
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "changeDefinition : " + String.valueOf(definition));
        // When the data source can switch, the engine is reloaded and played; the start position
        // comes from obtainStartPosition, not from the live position.
        boolean success = dataSource.switchDefinition(definition);
        if (success) {
            loadDataSourceAndTryToPlay();
        }
        return success;
    }

    @Override
    public void enableBreakPointMemory(Context context) {
        outputLog("enable break point memory");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "enable break point memory");
        // Created once; later calls keep the first helper and its context.
        if (breakPointMemoryHelper == null) {
            breakPointMemoryHelper = new BreakPointMemoryHelper(context);
        }
    }

    /**
     * Last error is stored at once for getErrorCode and getErrorMsg, while each listener gets its
     * own PlayerError through a separate main-thread post.
     */
    @Override
    public void errorCallback(int code, String message) {
        this.errorCode = code;
        this.errorMsg = message;
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "code : " + code + " error : " + message);
        for (OnPlayerErrorListener listener : errorListenerList) {
            if (uiHandler != null) {
                uiHandler.post(() -> listener.onError(new PlayerError(code, message)));
            }
        }
    }

    @Override
    public long getAccurateCurrentPosition() {
        // Raw engine values, unlike getCurrentPosition and getDuration, which convert to seconds;
        // 0 is returned without an engine.
        long cur = 0;
        if (internalPlayer != null) {
            cur = internalPlayer.getAccurateCurrentPosition();
        }
        return cur;
    }

    @Override
    public long getAccurateDuration() {
        long duration = 0;
        if (internalPlayer != null) {
            duration = internalPlayer.getAccurateDuration();
        }
        return duration;
    }

    @Override
    public int getBufferPercentage() {
        int percent = 0;
        if (internalPlayer != null) {
            percent = internalPlayer.getBufferedPercentage();
        }
        return percent;
    }

    @Override
    public VideoDefinition getCurrentDefinition() {
        return dataSource.getCurrentDefinition();
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;
        if (internalPlayer != null) {
            // Milliseconds divided by 1000 and truncated: 5999 ms gives 5.
            position = internalPlayer.getCurrentPosition() / 1000;
        }
        return position;
    }

    @Override
    public CustomParams getCustomParams() {
        return customParams;
    }

    @Override
    public List<VideoDefinition> getDefinitionList() {
        return dataSource.getDefinitionList();
    }

    @Override
    public void getDownloadInfoFailed(boolean isSingleMode, long subCode, String msg) {
        if (statisticsHelper != null) {
            statisticsHelper.setCustomHubbleParams(customParams);
            if (isSingleMode) {
                statisticsHelper.onPlayerFailedReport("1",
                        "",
                        String.valueOf(1080),
                        String.valueOf(subCode), msg, "");
                errorCallback(1080, msg + " sub_code : " + subCode);
            } else {
                statisticsHelper.onPlayerFailedReport("1",
                        "",
                        String.valueOf(1070),
                        String.valueOf(subCode), msg, "");
                errorCallback(1070, msg + " sub_code : " + subCode);
            }
        }
        outputLog("onDataSourceMakeFailed reason :" + msg);
    }

    @Override
    public void getDownloadInfoSuccess() {
        if (statisticsHelper != null) {
            // Reports "4", as onDataSourceMakeReady does, with no other action.
            statisticsHelper.onPlayerFailedReport("4", "", "", "", "", "");
        }
    }

    @Override
    public int getDuration() {
        int duration = 0;
        if (internalPlayer != null) {
            duration = internalPlayer.getDuration() / 1000;
        }
        return duration;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public float getPlayRate() {
        return playRate;
    }

    @Override
    public PlayerStatus getPlayerStatus() {
        // STATE_ERROR when no engine exists, so callers comparing against STARTED get false.
        if (internalPlayer != null) {
            return internalPlayer.getPlayerState();
        }
        return PlayerStatus.STATE_ERROR;
    }

    @Override
    public ZenbeRixPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public int getVideoHeight() {
        return internalPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return internalPlayer.getVideoWidth();
    }

    @Override
    public boolean isHaveBreakPoint(String videoId, String sessionId, String userNumber) {
        // An empty videoId gives false; otherwise the key joins videoId, sessionId and userNumber,
        // and a stored position of 0 counts as no breakpoint.
        if(TextUtils.isEmpty(videoId)) return  false;
        boolean isHave = false;
        if (breakPointMemoryHelper != null) {
            String key = videoId + sessionId + userNumber;
            isHave = breakPointMemoryHelper.getPlayedPositionByKey(key) != 0;
        }
        return isHave;
    }

    @Override
    public boolean isOffline() {
        if (customParams != null && customParams.isOffline) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPlaying() {
        return internalPlayer != null && internalPlayer.isPlaying();
    }

    @Override
    public void memoryHelperUpdateImmediately() {
        if (breakPointMemoryHelper != null && customParams != null) {
            // Saves only in STARTED or PLAYBACK_COMPLETED; in other states the stored position is
            // left as it was.
            if (this.getPlayerStatus() == PlayerStatus.STATE_STARTED
                    || this.getPlayerStatus() == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                String key;
                if (customParams.entityType.equals("2")) {
                    key = customParams.videoId;
                } else {
                    key = customParams.curRoomNumber;
                }
                // Key is built like the one in obtainStartPosition, so the saved position is found
                // again on the next load.
                key += customParams.sessionId + customParams.userNumber;
                breakPointMemoryHelper.updateImmediately(key, getCurrentPosition(), getDuration());
            }
        }
    }

    @Override
    public void onDataLoadSuccess() {
        if (onDataLoadListener != null) {
            onDataLoadListener.onDataLoadSuccess();
        }
    }

    @Override
    public void onDataSourceMakeFailed(boolean isSingleMode, long subCode, String msg) {
        if (statisticsHelper != null) {
            statisticsHelper.setCustomHubbleParams(customParams);
            // Same mapping as getDownloadInfoFailed: 1080 when isSingleMode, otherwise 1070.
            if (isSingleMode) {
                statisticsHelper.onPlayerFailedReport("1",
                        "",
                        String.valueOf(1080),
                        String.valueOf(subCode), msg, "");
                errorCallback(1080, msg + " sub_code : " + subCode);
            } else {
                statisticsHelper.onPlayerFailedReport("1",
                        "",
                        String.valueOf(1070),
                        String.valueOf(subCode), msg, "");
                errorCallback(1070, msg + " sub_code : " + subCode);
            }
        }
        outputLog("onDataSourceMakeFailed reason :" + msg);
    }

    @Override
    public void onDataSourceMakeReady() {
        // Room and video setups rely on this callback to load and play, since they do not call
        // loadDataSource themselves.
        outputLog("onDataSourceMakeReady");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "onDataSourceMakeReady");
        loadDataSourceAndTryToPlay();
        if (statisticsHelper != null) {
            statisticsHelper.onPlayerFailedReport("4", "", "", "", "", "");
        }
    }

    /**
     * Lifecycle hooks run only when this object is registered as an observer; release() removes it
     * when the context is an AppCompatActivity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        // Saves the position before release() stops the engine, since afterwards its status no
        // longer allows a save.
        memoryHelperUpdateImmediately();
        outputLog("onDestroy");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "onDestroy");
        release();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        if (internalPlayer == null) {
            return;
        }
        memoryHelperUpdateImmediately();
        // Recorded on each pause, even with background audio on, so onResume knows whether
        // playback was running.
        needPlayWhenResumedFromBackground = getPlayerStatus() == PlayerStatus.STATE_STARTED;
        // Playback is paused only when background audio is off; otherwise it keeps playing while
        // the host is paused.
        if (getPlayerStatus() == PlayerStatus.STATE_STARTED && !supportBackgroundAudio) {
            pause();
            outputLog("onPause");
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "onPause");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        // Playback restarts only if it is paused, background audio is off and it was playing when
        // the host paused.
        if (getPlayerStatus() == PlayerStatus.STATE_PAUSED && !supportBackgroundAudio && needPlayWhenResumedFromBackground) {
            play();
            outputLog("onResume");
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "onResume");
        }
    }

    @Override
    public void pause() {
        if (internalPlayer == null) {
            return;
        }
        outputLog("pause");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "pause");
        // Engine is paused before the save, then the screen may sleep again; setFlagKeepScreenOn
        // throws if no view is bound.
        internalPlayer.pause();
        memoryHelperUpdateImmediately();
        setFlagKeepScreenOn(false);
    }

    @Override
    public void play() {
        // Position is saved before starting; without a bound view nothing starts and no error is
        // raised.
        memoryHelperUpdateImmediately();
        if (playerView != null) {
            outputLog("play instance : " + this);
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "playinstance : " + this);
            internalPlayer.start();
            setFlagKeepScreenOn(true);
        }
    }

    @Override
    public void rePlay() {
        BJLog.e("rePlay");
    }

    @Override
    public void release() {
        // User listeners are cleared first, then loaders, statistics, engine and data source are
        // released, the lifecycle observer is removed, phone-state listening ends and pending
        // subscriptions are disposed.
        detachUserListeners();
        if (playerInfoLoader != null) {
            playerInfoLoader.release();
        }
        if (statisticsHelper != null) {
            statisticsHelper.release();
        }
        if (internalPlayer != null) {
            internalPlayer.stop();
            internalPlayer.destroy();
        }
        if (dataSource != null) {
            dataSource.release();
            dataSource = null;
        }
        // Removing the observer stops further lifecycle callbacks, such as onDestroy calling
        // release() a second time.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getLifecycle().removeObserver(this);
        }
        if (cacheProgressTask != null) {
            cacheProgressTask = null;
        }
        if (telephonyManager != null) {
            // LISTEN_NONE ends call-state callbacks for the listener registered in
            // initPhoneListener.
            telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_NONE);
        }

        errorCode = 0;
        errorMsg = "";
        LPRxUtils.unSubscribe(disposableOfDownloadSignalFile);
        disposableOfDownloadSignalFile = null;
        LPRxUtils.unSubscribe(loadOnlineStreamDisposable);
        LPRxUtils.unSubscribe(disposableOfRequestLowFlow);
        playerView = null;
        // Calls pauseAll on the shared OkDLCore instance as part of teardown.
        OkDLCore.getInstance().pauseAll();
        BJFileLog.stop();
    }

    @Override
    public void removePlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
        statusChangeListenerList.remove(listener);
    }

    @Override
    public void removePlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
        playingTimeChangeListenerList.remove(listener);
    }

    @Override
    public void retry() {
        if (dataSource != null) {
            dataSource.retry();
        }
    }

    @Override
    public void seek(int seconds) {
        if (internalPlayer == null) {
            return;
        }
        // Seeks before a data source is loaded are ignored.
        if (getPlayerStatus() == PlayerStatus.STATE_IDLE
                || getPlayerStatus() == PlayerStatus.STATE_INITIALIZED) {
            return;
        }
        // Seconds go to the engine as milliseconds: 90 becomes 90000.
        internalPlayer.seekTo(seconds * 1000);
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setCustomParams(CustomParams customParams) {
        this.customParams = customParams;
    }

    @Override
    public void setOnNetworkDetectListener(OnNetworkDetectListener l) {
        networkDetectListener = l;
    }

    @Override
    public void setOnTokenInvalidListener(OnTokenInvalidListener l) {
        tokenInvalidListener = l;
    }

    @Override
    public void setPlayRate(float rate) {
        if (internalPlayer == null) {
            return;
        }
        outputLog("setPlayRate : " + rate);
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setPlayRate : " + rate);
        // Rates outside 0.5 to 2.0 inclusive are ignored after logging; an accepted rate is stored
        // so postResume can reapply it after a reset.
        if (rate < 0.5f || rate > 2.0f) {
            return;
        }

        internalPlayer.setSpeed(rate);
        this.playRate = rate;
        // Counter interval shrinks with speed so ticks follow media seconds: a rate of 1.5 gives
        // (int)(1000/1.5) = 666 ms, and 2.0 gives 500 ms.
        timerCounter.setCounterInterval((int) (1000f / rate));
    }

    @Override
    public void setPlayerVolume(float volume) {
        internalPlayer.setVolume(volume, volume);
    }

    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> definitions) {
        preferredDefinitions = definitions;
    }

    @Override
    public void setUserInfo(String userNick, String userID) {
        outputLog("setUserInfo");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setUserInfo userName=" + userNick + ", userIdentity=" + userID);
    }

    @Override
    public void setupOnlineStreamWithSessionId(String sessionID, String token, String vLogin) {
        outputLog("setupOnlineStreamWithSessionId");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupOnlineStreamWithSessionId");
        // Streaming timestamps are switched on before the URL request so the engine already has
        // the setting when the stream loads.
        supportStreamingTimestamp(true);
        loadOnlineStreamItem(sessionID, token, vLogin);
    }

    @Override
    public void setupWithDirectStreams(List<DirectStreamItem> urlModels) {
        outputLog("setupWithDirectStreams");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithDirectStreams");
        // Preferred definitions and the ready listener are set before make(), then the engine is
        // loaded at once without playing; play waits for autoPlay on prepare or an explicit
        // play().
        dataSource = new DirectStreamsDataSource(urlModels);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        dataSource.setDataSourceReadyListener(this);
        dataSource.make();
        loadDataSource();
    }

    @Override
    public void setupWithDirectVideoItem(DirectVideoItem urlModel) {
        outputLog("setupWithDirectVideoItem");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithDirectVideoItem");
        dataSource = new DirectVideoItemDataSource(urlModel);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        dataSource.setDataSourceReadyListener(this);
        dataSource.make();
        loadDataSource();
    }

    @Override
    public void setupWithPath(String path, String env) {
        outputLog("setupWithPath");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithPath");
        dataSource = new PathDataSource(path, env);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        dataSource.setDataSourceReadyListener(this);
        dataSource.make();
        loadDataSource();
    }

    @Override
    public void setupWithPath(String videoPath, String videoEnv, String subVideoPath, String subVideoEnv, String thirdVideoPath, String thirdVideoEnv) {
        outputLog("setupWithPath");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithPath");
        // Up to three path and environment pairs are passed to the data source.
        dataSource = new PathDataSource(videoPath, videoEnv, subVideoPath, subVideoEnv, thirdVideoPath, thirdVideoEnv);
        dataSource.setDataSourceReadyListener(this);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        dataSource.setDataSourceReadyListener(this);
        dataSource.make();
        loadDataSource();
    }

    @Override
    public void setupWithRoomId(String roomID, String sessionID, String vToken, String vLogin, String vDftsDownload,
                                String vStudentIDName, String vStudentID, String vStudentAvatar, String vOfflineDownloadType) {
        outputLog("setupWithRoomId");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithRoomId");
        // Unlike the path and direct setups, no immediate load follows; loading and playing happen
        // in onDataSourceMakeReady, and failures arrive in onDataSourceMakeFailed.
        dataSource = new RoomInfoDataSource(roomID, sessionID, vToken, vLogin, vDftsDownload,
                vStudentIDName, vStudentID, vStudentAvatar, vOfflineDownloadType);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        dataSource.setDataSourceReadyListener(this);
        dataSource.make();
    }

    @Override
    public void setupWithSessionInfo(SessionInfo sessionInfo, String localPlayPath) {
        outputLog("setupWithSessionInfo");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithSessionInfo");
        // Cache setup does not pass preferred definitions; the session info and local path define
        // what plays.
        dataSource = new CacheDataSource(sessionInfo, localPlayPath);
        dataSource.setDataSourceReadyListener(this);
        dataSource.make();
        loadDataSource();
    }

    @Override
    public void setupWithVideoId(String videoID, String sessionID, String vToken, String vLogin,
                                 String vDftsDownload, String vStudentIDName, String vStudentID,
                                 String vStudentAvatar, String vOfflineDownloadType) {
        outputLog("setupWithVideoId");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithVideoId");
        // Like the room setup, this waits for onDataSourceMakeReady before anything reaches the
        // engine.
        dataSource = new VideoInfoDataSource(videoID, sessionID, vToken, vLogin, vDftsDownload,
                vStudentIDName, vStudentID, vStudentAvatar, vOfflineDownloadType);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        dataSource.setDataSourceReadyListener(this);
        dataSource.make();
    }

    @Override
    public void stop() {
        outputLog("stop");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "stop");
        // Engine is stopped and the screen may sleep again; setFlagKeepScreenOn throws if no view
        // is bound.
        internalPlayer.stop();
        setFlagKeepScreenOn(false);
    }

    @Override
    public void supportAdvertisement(boolean advert) {
    }

    @Override
    public void supportBackgroundAudio(boolean support) {
        // Read by onPause and onResume; it takes effect on the next lifecycle pause.
        supportBackgroundAudio = support;
    }

    @Override
    public void supportLooping(boolean enabled) {
        outputLog("set support looping : " + enabled);
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "set support looping : " + enabled);
        // Engine is updated only when the value changes; the flag is kept so postResume can
        // reapply it after a reset.
        if (enabled != internalPlayer.isLooping()) {
            internalPlayer.setLooping(enabled);
        }
        supportLooping = enabled;
    }

    @Override
    public void supportStreamingTimestamp(boolean enabled) {
        outputLog("enable streaming timestamp from server");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "enable streaming timestamp from server");
        // Passed straight to the engine; setupOnlineStreamWithSessionId turns it on before
        // loading.
        internalPlayer.setStreamingTimestamp(enabled);
    }

    @Override
    public Bitmap takeSnapshot() {
        // Null when no view is bound; otherwise the view makes the snapshot.
        return playerView != null ? playerView.takeSnapshot() : null;
    }
}
