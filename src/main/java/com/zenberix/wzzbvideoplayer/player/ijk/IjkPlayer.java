/*
 * Drives one ijkplayer engine through the BaseMediaPlayer state machine and turns its callbacks
 * into numeric player and error events. setDataSource opens the URL and prepares asynchronously.
 * Calls such as start, pause or stop made before preparation only record a target state, which the
 * prepared callback applies together with any pending start position. Public controls check that
 * the engine exists and that the current status allows the call before touching the engine.
 * destroy releases the engine, and a later setDataSource creates a new one.
 */
package com.zenberix.wzzbvideoplayer.player.ijk;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.listeners.OnDecodeListener;
import com.zenberix.wzzbvideoplayer.log.BJLog;
import com.zenberix.wzzbvideoplayer.player.BaseMediaPlayer;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.playerdatasource.DataSource;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Wrapper for the ijkplayer engine, in the shape of SysPlayer: the same states and event codes,
 * plus speed, a start position applied once prepared, and the decoder report.
 */
public class IjkPlayer extends BaseMediaPlayer {
    private final String TAG = "IjkPlayer";

    /**
     * Static, so one decoder listener is shared by every IjkPlayer instance, including ones
     * created before it was set.
     */
    private static OnDecodeListener onDecodeListener;

    private IjkMediaPlayer mediaPlayer;
    /**
     * These hold the video size and sample aspect ratio as last reported by the engine's size
     * callback; reset() does not clear them.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;
    /**
     * This is zeroed once the prepared callback uses it, so a later reopen does not seek again.
     */
    private int startPosition;
    /**
     * The state the caller last asked for. The prepared callback uses it to finish a start, pause,
     * stop or reset that was requested before preparation.
     */
    private PlayerStatus mTargetState;

    public IjkPlayer() {
        super();
        mediaPlayer = createPlayer();
    }

    public static void setOnDecodeListener(OnDecodeListener listener) {
        onDecodeListener = listener;
    }

    /**
     * Sets player-category options: hardware decoding through mediacodec, soundtouch audio
     * processing for speed changes, and accurate seeking.
     */
    private IjkMediaPlayer createPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        return player;
    }

    /**
     * Becomes false once destroy() nulls the engine; the public controls check it before calling
     * the engine.
     */
    private boolean available() {
        return mediaPlayer != null;
    }

    /**
     * A released engine is rebuilt. A live one is reset and stripped of its listeners before all
     * seven listeners are attached again.
     */
    private void openVideo(String url) {
        if (mediaPlayer == null) {
            mediaPlayer = createPlayer();
        } else {
            reset();
            resetListener();
        }
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnInfoListener(onInfoListener);
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);

        // The status moves to INITIALIZED before the source is set, so position and duration
        // queries report 0 until the player is prepared.
        updateStatus(PlayerStatus.STATE_INITIALIZED);
        mediaPlayer.setDataSource(url);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        try {
            // The target is set before prepareAsync because the prepared callback compares against
            // it. This also overrides the IDLE left by reset() above, which would otherwise make
            // the prepared callback reset the engine. A start() arriving meanwhile replaces it
            // with STARTED.
            mTargetState = PlayerStatus.STATE_PREPARED;
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // A prepare failure is reported as error -88011 with no bundle; the engine's error
            // callback uses the same code.
            submitErrorEvent(-88011, null);
        }
        // The -99001 event carrying the URL is posted to the main looper, so listeners get it on
        // the main thread after openVideo returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            Bundle bundle = BundlePool.obtain();
            bundle.putString("string_data", url);
            submitPlayerEvent(-99001, bundle);
        });
    }

    private void resetListener() {
        if (!available())
            return;
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnSeekCompleteListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
    }

    @Override
    public void destroy() {
        // super.destroy() runs first. Listeners are then detached before release, so engine
        // callbacks no longer reach this player.
        super.destroy();
        if (available()) {
            updateStatus(PlayerStatus.STATE_IDLE);
            resetListener();
            mediaPlayer.release();
            mediaPlayer = null;
            // Nulling the field makes available() false, so later controls skip the engine until
            // setDataSource builds a new one.
            submitPlayerEvent(-99009, null);
        }
    }

    @Override
    public long getAccurateCurrentPosition() {
        return notPlayable() ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getAccurateDuration() {
        return notPlayable() ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public int getAudioSessionId() {
        return available() ? mediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * Position and duration are asked of the engine only once it is at least prepared; an idle,
     * initialized or errored player reports 0.
     */
    private boolean notPlayable() {
        return !available()
                || getPlayerState() == PlayerStatus.STATE_ERROR
                || getPlayerState() == PlayerStatus.STATE_INITIALIZED
                || getPlayerState() == PlayerStatus.STATE_IDLE;
    }

    /**
     * Narrows the long position to int milliseconds. Integer.MAX_VALUE milliseconds is about 24.8
     * days, so longer positions would not fit.
     */
    @Override
    public int getCurrentPosition() {
        return (int) getAccurateCurrentPosition();
    }

    @Override
    public int getDuration() {
        return (int) getAccurateDuration();
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoSarDen() {
        return mVideoSarDen;
    }

    @Override
    public int getVideoSarNum() {
        return mVideoSarNum;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public boolean isLooping() {
        return available() && mediaPlayer.isLooping();
    }

    @Override
    public boolean isPlaying() {
        // The error check makes an errored player report not playing, whatever the engine says.
        return available() && getPlayerState() != PlayerStatus.STATE_ERROR && mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        // Only a started player is paused and announced with its position. In any other state, for
        // example before preparation, the call just records PAUSED as the target, so the prepared
        // callback will not start playback.
        if (available() && getPlayerState() == PlayerStatus.STATE_STARTED) {
            mediaPlayer.pause();
            updateStatus(PlayerStatus.STATE_PAUSED);
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_arg1", getCurrentPosition());
            submitPlayerEvent(-99005, bundle);
        }
        mTargetState = PlayerStatus.STATE_PAUSED;
    }

    @Override
    public void reset() {
        // A target of IDLE means that if the prepared callback runs afterwards, it resets the
        // engine again.
        if (available()) {
            mediaPlayer.reset();
            updateStatus(PlayerStatus.STATE_IDLE);
            submitPlayerEvent(-99008, null);
        }
        mTargetState = PlayerStatus.STATE_IDLE;
    }

    @Override
    public void resume() {
        // Only a paused player resumes. The target still becomes STARTED, so a resume before
        // preparation acts like start().
        if (available() && getPlayerState() == PlayerStatus.STATE_PAUSED) {
            mediaPlayer.start();
            updateStatus(PlayerStatus.STATE_STARTED);
            submitPlayerEvent(-99006, null);
        }
        mTargetState = PlayerStatus.STATE_STARTED;
    }

    @Override
    public void seekTo(int msec) {
        // A seek is accepted only below the duration and in the prepared, started, paused or
        // completed states. For example, with a 60000 ms duration seekTo(60000) is ignored, and
        // every seek is ignored while the duration reads 0. The seek event goes out before the
        // engine seeks.
        if (available() && msec < getDuration()
                && (getPlayerState() == PlayerStatus.STATE_PREPARED
                || getPlayerState() == PlayerStatus.STATE_STARTED
                || getPlayerState() == PlayerStatus.STATE_PAUSED
                || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_data", msec);
            submitPlayerEvent(-99013, bundle);
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
        if (available()) {
            mediaPlayer.setAudioStreamType(streamType);
        }
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        // Only the URL of the DataSource is used.
        openVideo(dataSource.getUrl());
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (available()) {
            mediaPlayer.setDisplay(sh);
            // Both display setters announce -99002 after handing the target to the engine.
            submitPlayerEvent(-99002, null);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (available())
            mediaPlayer.setLooping(looping);
    }

    @Override
    public void setSpeed(float speed) {
        if (available()) {
            // Speed goes straight to the engine in any state that has an engine; the event carries
            // it under float_data.
            mediaPlayer.setSpeed(speed);
            Bundle bundle = BundlePool.obtain();
            bundle.putFloat("float_data", speed);
            submitPlayerEvent(-99053, bundle);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (available()) {
            mediaPlayer.setSurface(surface);
            submitPlayerEvent(-99002, null);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (available())
            mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void start() {
        // Before preparation this only records STARTED as the target. The prepared callback then
        // calls start() again, which passes this check because the status is PREPARED by then.
        if (available() && (getPlayerState() == PlayerStatus.STATE_PREPARED
                || getPlayerState() == PlayerStatus.STATE_PAUSED
                || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
            outputLog("player start");
            mediaPlayer.start();
            updateStatus(PlayerStatus.STATE_STARTED);
            // The start event is posted to the main looper, so its position is read when the
            // posted task runs, not at the call.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg2", getCurrentPosition());
                submitPlayerEvent(-99004, bundle);
            });
        }
        mTargetState = PlayerStatus.STATE_STARTED;
    }

    @Override
    public void stop() {
        // Stop applies only from prepared onward. As with start, the stop event is posted, so it
        // reads the position after the status is already STOPPED.
        if (available() && (getPlayerState() == PlayerStatus.STATE_PREPARED
                || getPlayerState() == PlayerStatus.STATE_STARTED
                || getPlayerState() == PlayerStatus.STATE_PAUSED
                || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
            mediaPlayer.stop();
            updateStatus(PlayerStatus.STATE_STOPPED);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", getCurrentPosition());
                submitPlayerEvent(-99007, bundle);
            });
        }
        mTargetState = PlayerStatus.STATE_STOPPED;
    }

    @Override
    public int getSSTime() {
        return 0;
    }

    @Override
    public int getVideoType() {
        return 0;
    }

    /**
     * In seconds (ZenbeRixVideoPlayerImpl passes obtainStartPosition()); applied once prepared.
     */
    @Override
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * Any seek the engine completes, including the start-position seek made on prepare, surfaces
     * as event -99014.
     */
    private final IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener = player -> {
        BJLog.d(TAG, "EVENT_CODE_SEEK_COMPLETE");
        submitPlayerEvent(-99014, null);
    };

    /**
     * The buffered percentage is passed straight to submitBufferingUpdate.
     */
    private final IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener =
            (player, percent) -> submitBufferingUpdate(percent);

    /**
     * Maps engine info codes to player events; codes not listed are only logged. The listener
     * returns true in every case.
     */
    private final IMediaPlayer.OnInfoListener onInfoListener = (player, what, extra) -> {
        BJLog.d("onInfo", what + ":" + extra);
        switch (what) {
            // On the first video frame, the time is saved as statistics step31, two events are
            // submitted in order, and the decoder name goes to the shared decode listener if one
            // is set.
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                PlayerStatisticsHelper.saveStep("step31", System.currentTimeMillis());
                submitPlayerEvent(-99055, null);
                submitPlayerEvent(-99015, null);
                if (onDecodeListener != null) {
                    onDecodeListener.onDecode(mediaPlayer.getVideoDecoderName());
                }
                break;
            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                submitPlayerEvent(-99021, null);
                break;
            // Buffering start and end carry the current position, under int_arg1 and int_arg2
            // respectively.
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", getCurrentPosition());
                submitPlayerEvent(-99010, bundle);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                Bundle bundle2 = BundlePool.obtain();
                bundle2.putInt("int_arg2", getCurrentPosition());
                submitPlayerEvent(-99011, bundle2);
                break;
            default:
                break;
        }
        return true;
    };

    /**
     * Any engine error moves both status and target to ERROR, so a later prepared callback takes
     * none of the start, pause or reset branches. The error event carries the engine's what code
     * inside its message text and the extra code under int_arg1.
     */
    private final IMediaPlayer.OnErrorListener onErrorListener = (player, what, extra) -> {
        BJLog.d(TAG, "Error: " + what + "," + extra);
        updateStatus(PlayerStatus.STATE_ERROR);
        mTargetState = PlayerStatus.STATE_ERROR;
        Bundle bundle = BundlePool.obtain();
        bundle.putString("string_data", "视频解析错误:" + what);
        bundle.putInt("int_arg1", extra);
        submitErrorEvent(-88011, bundle);
        return true;
    };

    /**
     * Completion leaves the player in PLAYBACK_COMPLETED, from which start() and seekTo() are
     * accepted again.
     */
    private final IMediaPlayer.OnCompletionListener onCompletionListener = player -> {
        mTargetState = PlayerStatus.STATE_PLAYBACK_COMPLETED;
        updateStatus(mTargetState);
        submitPlayerEvent(-99016, null);
    };

    /**
     * Stores the reported size and sample ratio for the getters, then announces them as -99017
     * with four int arguments.
     */
    private final IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = (player, width, height, sarNum, sarDen) -> {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", width);
        bundle.putInt("int_arg2", height);
        bundle.putInt("int_arg3", sarNum);
        bundle.putInt("int_arg4", sarDen);
        submitPlayerEvent(-99017, bundle);
    };

    /**
     * Order matters here. The status becomes PREPARED first so that start(), pause() and
     * getCurrentPosition() accept the player. Then the pending start position is applied, then the
     * prepared event is sent, then the deferred target is acted on.
     */
    private final IMediaPlayer.OnPreparedListener onPreparedListener = player -> {
        PlayerStatisticsHelper.saveStep("step26", System.currentTimeMillis());
        outputLog("player on prepare, loading for play");
        updateStatus(PlayerStatus.STATE_PREPARED);
        // startPosition is in seconds; for example, 90 seeks the engine to 90000 ms. The seek goes
        // directly to the engine, bypassing this class's seekTo() checks, and the field is zeroed
        // so it applies only once.
        if (startPosition > 0) {
            mediaPlayer.seekTo(startPosition * 1000L);
            startPosition = 0;
        }
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", getCurrentPosition());
        submitPlayerEvent(-99018, bundle);
        // Replays what the caller asked before preparation. STARTED starts playback. PAUSED leaves
        // the engine prepared and not started, because pause() needs STARTED. STOPPED or IDLE
        // reset the engine. PREPARED or ERROR leave it as it is.
        if (mTargetState == PlayerStatus.STATE_STARTED) {
            start();
        } else if (mTargetState == PlayerStatus.STATE_PAUSED) {
            pause();
        } else if (mTargetState == PlayerStatus.STATE_STOPPED || mTargetState == PlayerStatus.STATE_IDLE) {
            reset();
        }
    };
}
