/*
 * Adapts android.media.MediaPlayer to the BaseMediaPlayer contract. Each call is checked against
 * the tracked PlayerStatus before it reaches MediaPlayer, and outcomes are reported as numeric
 * player events. setDataSource goes through openVideo, which installs the callbacks, sets the url
 * and starts asynchronous preparation. Calls made before preparation finishes are recorded in
 * mTargetState, and the prepared callback replays them. After destroy, available() is false, so
 * most calls do nothing or return zero until openVideo creates a new MediaPlayer.
 */
package com.zenberix.wzzbvideoplayer.player.sys;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.log.BJLog;
import com.zenberix.wzzbvideoplayer.player.BaseMediaPlayer;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.playerdatasource.DataSource;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;

import java.io.IOException;

/**
 * Wrapper for {@link android.media.MediaPlayer}<br>
 * SysMediaPlayer does NOT support {@link #setSpeed(float)} and {@link #getSSTime()}.<br>
 * <br>
 */
public class SysPlayer extends BaseMediaPlayer {
    private final String TAG = "SysPlayer";

    /**
     * Set to null by destroy. Every public method checks available() before touching it, and
     * openVideo recreates it when it is null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Cached from the prepared and size-changed callbacks; getVideoWidth and getVideoHeight query
     * the MediaPlayer directly instead of reading these fields.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * The state the caller asked for, which can run ahead of the real status while preparation is
     * pending; onPreparedListener reads it to decide whether to start, pause or reset once
     * prepared.
     */
    private PlayerStatus mTargetState;

    public SysPlayer() {
        super();
        mediaPlayer = new MediaPlayer();
    }

    /**
     * False only after destroy has released and nulled the MediaPlayer.
     */
    private boolean available() {
        return mediaPlayer != null;
    }

    private void openVideo(String url) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset() returns a reused player to idle so a new data source can be set; it also
            // sets the target to IDLE and emits -99008, and the target is overwritten again before
            // prepareAsync.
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

        // The status becomes INITIALIZED before the url is set; an IOException here is only
        // printed, and preparation is still attempted.
        updateStatus(PlayerStatus.STATE_INITIALIZED);
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);

        try {
            // With the target at PREPARED, onPreparedListener matches none of its branches, so
            // playback waits for an explicit start() unless start, pause or stop is called
            // meanwhile.
            mTargetState = PlayerStatus.STATE_PREPARED;
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            submitErrorEvent(-88011, null);
        }

        // The -99001 event carrying the url is posted to the main looper, so listeners receive it
        // after openVideo has returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            Bundle bundle = BundlePool.obtain();
            bundle.putString("string_data", url);
            submitPlayerEvent(-99001, bundle);
        });
    }

    /**
     * Detaches the prepared, size, completion, error, info and buffering callbacks so a player
     * being reset or released no longer reports into this object.
     */
    private void resetListener() {
        if (!available())
            return;

        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
    }

    /**
     * Order matters: the status goes to IDLE and callbacks are detached before release, then the
     * field is nulled. -99009 is emitted only when a player existed, so a second destroy emits
     * nothing.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (available()) {
            updateStatus(PlayerStatus.STATE_IDLE);
            resetListener();
            mediaPlayer.release();
            mediaPlayer = null;

            submitPlayerEvent(-99009, null);
        }
    }

    /**
     * No finer-grained source exists here, so the int position is simply widened to long.
     */
    @Override
    public long getAccurateCurrentPosition() {
        return getCurrentPosition();
    }

    @Override
    public long getAccurateDuration() {
        return getDuration();
    }

    @Override
    public int getAudioSessionId() {
        return available() ? mediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * Returns 0 when released or in ERROR, INITIALIZED or IDLE; any other state asks the
     * MediaPlayer. Event bundles use this value, so events sent before preparation carry 0.
     */
    @Override
    public int getCurrentPosition() {
        if (!available()
                || getPlayerState() == PlayerStatus.STATE_ERROR
                || getPlayerState() == PlayerStatus.STATE_INITIALIZED
                || getPlayerState() == PlayerStatus.STATE_IDLE)
            return 0;

        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Uses the same guard as getCurrentPosition; because it returns 0 before preparation, seekTo's
     * duration check also rejects early seeks.
     */
    @Override
    public int getDuration() {
        if (!available()
                || getPlayerState() == PlayerStatus.STATE_ERROR
                || getPlayerState() == PlayerStatus.STATE_INITIALIZED
                || getPlayerState() == PlayerStatus.STATE_IDLE)
            return 0;

        return mediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return available() ? mediaPlayer.getVideoHeight() : 0;
    }

    /**
     * MediaPlayer exposes no sample aspect ratio, so both SAR getters log a warning and return 0.
     */
    @Override
    public int getVideoSarDen() {
        Log.w(TAG, "SysMediaPlayer does NOT support getVideoSarDen");
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        Log.w(TAG, "SysMediaPlayer does NOT support getVideoSarNum");
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return available() ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public boolean isLooping() {
        return available() && mediaPlayer.isLooping();
    }

    /**
     * An ERROR status short-circuits the check before MediaPlayer.isPlaying is queried.
     */
    @Override
    public boolean isPlaying() {
        return available() && getPlayerState() != PlayerStatus.STATE_ERROR && mediaPlayer.isPlaying();
    }

    /**
     * Pauses only from STARTED, PAUSED or PLAYBACK_COMPLETED, and exceptions are printed. The
     * target becomes PAUSED in every case, so a pause issued during preparation is remembered for
     * onPreparedListener.
     */
    @Override
    public void pause() {
        try {
            if (available() && (getPlayerState() == PlayerStatus.STATE_STARTED
                    || getPlayerState() == PlayerStatus.STATE_PAUSED
                    || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
                mediaPlayer.pause();
                updateStatus(PlayerStatus.STATE_PAUSED);
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", getCurrentPosition());
                submitPlayerEvent(-99005, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTargetState = PlayerStatus.STATE_PAUSED;
    }

    /**
     * The target becomes IDLE even without a player, so a pending prepare ends in reset().
     */
    @Override
    public void reset() {
        if (available()) {
            mediaPlayer.reset();
            updateStatus(PlayerStatus.STATE_IDLE);

            submitPlayerEvent(-99008, null);
        }
        mTargetState = PlayerStatus.STATE_IDLE;
    }

    /**
     * Resumes only from PAUSED. Otherwise only the target becomes STARTED, so a resume during
     * preparation starts playback once onPreparedListener runs.
     */
    @Override
    public void resume() {
        try {
            if (available() && getPlayerState() == PlayerStatus.STATE_PAUSED) {
                mediaPlayer.start();
                updateStatus(PlayerStatus.STATE_STARTED);

                submitPlayerEvent(-99006, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTargetState = PlayerStatus.STATE_STARTED;
    }

    /**
     * The position must be below the duration. With a 60000 ms clip, seekTo(59999) proceeds and
     * seekTo(60000) is ignored. -99013 is emitted before the seek; onSeekCompleteListener later
     * emits -99014. The target state is left unchanged.
     */
    @Override
    public void seekTo(int msec) {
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
        // Only the url of the DataSource is used.
        openVideo(dataSource.getUrl());
    }

    /**
     * -99002 is emitted only after the holder has been attached. If attaching throws, the
     * exception is printed and no event is sent.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        try {
            if (available()) {
                mediaPlayer.setDisplay(sh);

                submitPlayerEvent(-99002, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (available())
            mediaPlayer.setLooping(looping);
    }

    /**
     * Speed changes are not applied; the call only logs a warning.
     */
    @Override
    public void setSpeed(float speed) {
        Log.w(TAG, "SysMediaPlayer does NOT support speed");
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            if (available()) {
                mediaPlayer.setSurface(surface);

                submitPlayerEvent(-99002, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (available())
            mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Plays only from PREPARED, PAUSED or PLAYBACK_COMPLETED. STOPPED is excluded, so playing
     * again after stop needs a new setDataSource. While preparing, only the target is recorded,
     * and onPreparedListener calls start() again.
     */
    @Override
    public void start() {
        if (available() && (getPlayerState() == PlayerStatus.STATE_PREPARED
                            || getPlayerState() == PlayerStatus.STATE_PAUSED
                            || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
            outputLog("player start");
            mediaPlayer.start();
            updateStatus(PlayerStatus.STATE_STARTED);
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper, so the position in -99004 is read when the post runs, not
            // at the moment playback began.
            handler.post(() -> {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg2", getCurrentPosition());
                submitPlayerEvent(-99004, bundle);
            });
        }
        mTargetState = PlayerStatus.STATE_STARTED;
        outputLog("start...");
    }

    @Override
    public void stop() {
        // Stops from any prepared or playing state. The target becomes STOPPED regardless, so a
        // stop during preparation makes onPreparedListener call reset().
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

    /**
     * Unsupported here; these always return 0, and setStartPosition below has no effect.
     */
    @Override
    public int getSSTime() {
        return 0;
    }

    @Override
    public int getVideoType() {
        return 0;
    }

    @Override
    public void setStartPosition(int msec) {
    }

    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = player -> {
        BJLog.d(TAG, "EVENT_CODE_SEEK_COMPLETE");
        submitPlayerEvent(-99014, null);
    };

    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = (player, percent) -> {
        // The percentage from MediaPlayer is forwarded as-is to the base class.
        submitBufferingUpdate(percent);
    };

    /**
     * Every info code is logged and true is returned, including for unhandled codes. Rendering
     * start records a timestamp and emits -99055 then -99015.
     */
    private MediaPlayer.OnInfoListener onInfoListener = (player, what, extra) -> {
        BJLog.d("onInfo", what + ":" + extra);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                BJLog.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                BJLog.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                PlayerStatisticsHelper.saveStep("step31", System.currentTimeMillis());
                submitPlayerEvent(-99055, null);
                submitPlayerEvent(-99015, null);
                break;
            // audio rendering start
            case 10002:
                BJLog.d(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                submitPlayerEvent(-99021, null);
                break;
            // Buffering start and end both carry the current position, under different keys:
            // int_arg1 for start, int_arg2 for end.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                BJLog.d(TAG, "MEDIA_INFO_BUFFERING_START:");
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", getCurrentPosition());
                submitPlayerEvent(-99010, bundle);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                BJLog.d(TAG, "MEDIA_INFO_BUFFERING_END:");
                Bundle bundle2 = BundlePool.obtain();
                bundle2.putInt("int_arg2", getCurrentPosition());
                submitPlayerEvent(-99011, bundle2);
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                BJLog.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                submitPlayerEvent(-99025, null);
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                BJLog.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                submitPlayerEvent(-99026, null);
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                BJLog.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                submitPlayerEvent(-99027, null);
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                BJLog.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                submitPlayerEvent(-99029, null);
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                BJLog.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                submitPlayerEvent(-99030, null);
                break;
            default:
                break;
        }
        return true;
    };

    /**
     * Status and target both become ERROR, so the prepared callback replays nothing. Returning
     * true marks the error as handled, so MediaPlayer does not invoke the completion callback. The
     * message includes the what code.
     */
    private MediaPlayer.OnErrorListener onErrorListener = (player, what, extra) -> {
        BJLog.d(TAG, "Error: " + what + "," + extra);
        updateStatus(PlayerStatus.STATE_ERROR);
        mTargetState = PlayerStatus.STATE_ERROR;
        Bundle bundle = BundlePool.obtain();
        bundle.putString("string_data", "视频解析错误:" + what);
        submitErrorEvent(-88011, bundle);
        return true;
    };

    /**
     * The target is set too, so a completed player accepts start, pause and seekTo.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = player -> {
        mTargetState = PlayerStatus.STATE_PLAYBACK_COMPLETED;
        updateStatus(mTargetState);
        submitPlayerEvent(-99016, null);
    };

    /**
     * Width and height are read back from the player rather than taken from the callback
     * arguments; int_arg3 and int_arg4 are always 0.
     */
    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = (player, width, height) -> {
        mVideoWidth = player.getVideoWidth();
        mVideoHeight = player.getVideoHeight();
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", mVideoWidth);
        bundle.putInt("int_arg2", mVideoHeight);
        bundle.putInt("int_arg3", 0);
        bundle.putInt("int_arg4", 0);
        submitPlayerEvent(-99017, bundle);
    };

    /**
     * The status becomes PREPARED first so that the guards in start() and pause() allow the replay
     * below. If start() was called while preparing, the target is STARTED and start() now plays. A
     * PAUSED target calls pause(), whose guard rejects PREPARED, so nothing changes. A PREPARED or
     * ERROR target does nothing further.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = player -> {
        PlayerStatisticsHelper.saveStep("step26", System.currentTimeMillis());
        outputLog("player on prepare, loading for play");
        BJLog.d(TAG, "onPrepared...");
        updateStatus(PlayerStatus.STATE_PREPARED);

        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", getCurrentPosition());
        submitPlayerEvent(-99018, bundle);

        mVideoWidth = player.getVideoWidth();
        mVideoHeight = player.getVideoHeight();
        BJLog.d(TAG, "mTargetState = " + mTargetState);
        // apply the state requested while preparing
        if (mTargetState == PlayerStatus.STATE_STARTED) {
            start();
        } else if (mTargetState == PlayerStatus.STATE_PAUSED) {
            pause();
        } else if (mTargetState == PlayerStatus.STATE_STOPPED || mTargetState == PlayerStatus.STATE_IDLE) {
            reset();
        }
    };
}
