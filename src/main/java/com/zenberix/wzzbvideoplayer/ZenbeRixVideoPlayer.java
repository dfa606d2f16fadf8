/*
 * Declares everything a caller can do with one player: choose a source through one of the setup
 * methods, drive playback, read its state, and register listeners. It extends LifecycleObserver so
 * that VideoPlayerFactory can attach it to a lifecycle owner's lifecycle. It also extends
 * OnDataSourceStateChangeListener, so the player itself can be passed where that listener is
 * expected. The options the factory applies at build (breakpoint memory, background audio,
 * looping) are declared here too, and callers can set them again later.
 */
package com.zenberix.wzzbvideoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.bean.DirectStreamItem;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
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
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerStatusChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayingTimeChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPrepareListener;
import com.zenberix.wzzbvideoplayer.listeners.OnReReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnSeekCompleteListener;
import com.zenberix.wzzbvideoplayer.listeners.OnSpeedChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnTokenInvalidListener;
import com.zenberix.wzzbvideoplayer.listeners.OnVideoSignalInitListener;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.widget.ZenbeRixPlayerView;
import java.util.List;

import androidx.lifecycle.LifecycleObserver;

/**
 * The video player: set up from a source, then play, pause, seek, change rate or definition,
 * with listeners for its status, time, errors and signal file. Positions are in seconds.
 * Built by VideoPlayerFactory.
 */
public interface ZenbeRixVideoPlayer extends LifecycleObserver, OnDataSourceStateChangeListener {
    /**
     * Each add method takes one more listener. Only status-change and playing-time listeners have
     * matching remove methods.
     */
    void addOnBufferUpdateListener(OnBufferedUpdateListener listener);

    void addOnBufferingListener(OnBufferingListener listener);

    void addOnCacheInfoListener(OnCacheInfoListener listener);

    void addOnCacheProgressChangeListener(OnCacheProgressChangeListener listener);

    void addOnDataLoadStatusListener(OnDataLoadListener listener);

    void addOnFirstFrame(OnFirstFrameListener listener);

    void addOnPlayerErrorListener(OnPlayerErrorListener listener);

    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void addOnPrepareListener(OnPrepareListener listener);

    void addOnSeekCompleteListener(OnSeekCompleteListener listener);

    void addOnSpeedChangeListener(OnSpeedChangeListener listener);

    void addOnVideoSignalInitListener(OnVideoSignalInitListener listener);

    void addReReportListener(OnReReportListener listener);

    void addReportListener(OnLogReportListener l);

    /**
     * The view given here is the one later returned by getPlayerView.
     */
    void bindPlayerView(ZenbeRixPlayerView view);

    /**
     * Returns a boolean result. The choices come from getDefinitionList, and the active choice
     * from getCurrentDefinition.
     */
    boolean changeDefinition(VideoDefinition definition);

    /**
     * VideoPlayerFactory calls this with the builder's context when breakpoint play is enabled.
     */
    void enableBreakPointMemory(Context context);

    void errorCallback(int code, String message);

    /**
     * Long counterparts of getCurrentPosition and getDuration, which return int.
     */
    long getAccurateCurrentPosition();

    long getAccurateDuration();

    int getBufferPercentage();

    VideoDefinition getCurrentDefinition();

    /**
     * An int in seconds, the same unit that seek takes.
     */
    int getCurrentPosition();

    CustomParams getCustomParams();

    List<VideoDefinition> getDefinitionList();

    void getDownloadInfoFailed(boolean isSingleMode, long subCode, String msg);

    void getDownloadInfoSuccess();

    int getDuration();

    int getErrorCode();

    String getErrorMsg();

    float getPlayRate();

    PlayerStatus getPlayerStatus();

    ZenbeRixPlayerView getPlayerView();

    int getVideoHeight();

    int getVideoWidth();

    /**
     * Its three arguments are the parts of the breakpoint key that BreakPointMemoryHelper
     * describes. That helper stores 0 for a video watched to its end and also returns 0 when no
     * record exists, so these two cases look the same there.
     */
    boolean isHaveBreakPoint(String videoId, String sessionId, String userNumber);

    boolean isOffline();

    boolean isPlaying();

    void memoryHelperUpdateImmediately();

    void onDataLoadSuccess();

    void onDataSourceMakeFailed(boolean isSingleMode, long subCode, String msg);

    void onDataSourceMakeReady();

    void pause();

    void play();

    void rePlay();

    void release();

    void removePlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void removePlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void retry();

    void seek(int seconds);

    void setAutoPlay(boolean autoPlay);

    void setCustomParams(CustomParams customParams);

    void setOnNetworkDetectListener(OnNetworkDetectListener l);

    void setOnTokenInvalidListener(OnTokenInvalidListener l);

    /**
     * The rate is a float and is read back with getPlayRate.
     */
    void setPlayRate(float rate);

    void setPlayerVolume(float volume);

    void setPreferredDefinitions(Iterable<VideoDefinition> definitions);

    void setUserInfo(String userNick, String userID);

    /**
     * The setup methods are alternative ways to give the source: a session with a token, direct
     * streams, one direct video item, local paths with their environments, a room or video id, or
     * a downloaded SessionInfo.
     */
    void setupOnlineStreamWithSessionId(String sessionID, String token, String vLogin);

    void setupWithDirectStreams(List<DirectStreamItem> urlModels);

    void setupWithDirectVideoItem(DirectVideoItem urlModel);

    void setupWithPath(String path, String env);

    /**
     * Takes up to three path and environment pairs, where the two-argument setupWithPath takes
     * one.
     */
    void setupWithPath(String videoPath, String videoEnv, String subVideoPath, String subVideoEnv, String thirdVideoPath, String thirdVideoEnv);

    /**
     * Has the same nine parameters as setupWithVideoId, except that the first argument is a room
     * id instead of a video id.
     */
    void setupWithRoomId(String roomID, String sessionID, String vToken, String vLogin, String vDftsDownload, String vStudentIDName, String vStudentID, String vStudentAvatar, String vOfflineDownloadType);

    void setupWithSessionInfo(SessionInfo sessionInfo, String localPlayPath);

    void setupWithVideoId(String videoID, String sessionID, String vToken, String vLogin, String vDftsDownload, String vStudentIDName, String vStudentID, String vStudentAvatar, String vOfflineDownloadType);

    void stop();

    void supportAdvertisement(boolean advert);

    /**
     * VideoPlayerFactory calls this on every build with the builder's flag, which is false by
     * default.
     */
    void supportBackgroundAudio(boolean support);

    /**
     * VideoPlayerFactory calls this only with true, and only when looping was requested.
     */
    void supportLooping(boolean enabled);

    void supportStreamingTimestamp(boolean enabled);

    Bitmap takeSnapshot();
}
