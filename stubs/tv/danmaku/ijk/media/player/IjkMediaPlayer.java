// Stand-in for ijkplayer's IjkMediaPlayer (native engine, not served): decodes nothing and needs no surface. It
// plays any source on a simulated clock (the main looper's uptime): prepareAsync -> prepared + video size,
// start -> first frame (MEDIA_INFO_VIDEO_RENDERING_START) and buffer 100%, position moves at the set speed,
// seekTo -> seek complete, the end -> completion. An empty source fails like a bad URL.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Simulates playback in which every source reports DURATION_MS (600000 ms unless set) and 1280x720
 * once prepared, where ijkplayer reports the media's own length and size. Position is basePosition
 * plus the main-looper uptime elapsed since baseUptime, times speed, capped at the duration. Pause
 * and speed changes fold the elapsed time into basePosition, and seek replaces it. The completion
 * runnable is reposted for the remaining time divided by speed, so at speed 2 from 0 it fires
 * after 300000 ms, and it restarts at 0 when looping. setOption, setVolume, setDisplay and
 * setSurface do nothing here, unlike ijkplayer, which passes them to its native engine, and
 * getSpeed ignores its default.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** Length of every simulated source, in ms; setting "ijk.standin.duration.ms" changes it. */
    public static final long DURATION_MS = Long.getLong("ijk.standin.duration.ms", 600_000L);
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private boolean firstFrameShown;
    private float speed = 1f;
    private long basePosition;
    private long baseUptime;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            if (looping) {
                basePosition = 0;
                baseUptime = SystemClock.uptimeMillis();
                scheduleCompletion();
                return;
            }
            basePosition = DURATION_MS;
            playing = false;
            if (onCompletionListener != null) onCompletionListener.onCompletion(IjkMediaPlayer.this);
        }
    };

    public void setDataSource(String path) {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void prepareAsync() {
        handler.post(() -> {
            if (TextUtils.isEmpty(dataSource)) {
                if (onErrorListener != null) onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, -1);
                return;
            }
            prepared = true;
            if (onVideoSizeChangedListener != null)
                onVideoSizeChangedListener.onVideoSizeChanged(this, WIDTH, HEIGHT, 1, 1);
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        });
    }

    public void start() {
        if (!prepared || playing) return;
        if (basePosition >= DURATION_MS) basePosition = 0;
        playing = true;
        baseUptime = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!firstFrameShown) {
            firstFrameShown = true;
            handler.post(() -> {
                if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(this, 100);
                if (onInfoListener != null) onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
        }
    }

    public void pause() {
        if (!playing) return;
        basePosition = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        playing = false;
        firstFrameShown = false;
        basePosition = 0;
        dataSource = null;
    }

    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    public void seekTo(long msec) {
        if (!prepared) return;
        basePosition = Math.max(0, Math.min(msec, DURATION_MS));
        baseUptime = SystemClock.uptimeMillis();
        if (playing) scheduleCompletion();
        handler.post(() -> {
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(this);
        });
    }

    public long getCurrentPosition() {
        if (!prepared) return 0;
        if (!playing) return basePosition;
        long pos = basePosition + (long) ((SystemClock.uptimeMillis() - baseUptime) * speed);
        return Math.min(pos, DURATION_MS);
    }

    public long getDuration() {
        return prepared ? DURATION_MS : 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setSpeed(float speed) {
        if (speed <= 0) return;
        if (playing) {
            basePosition = getCurrentPosition();
            baseUptime = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        if (playing) scheduleCompletion();
    }

    public float getSpeed(float defaultSpeed) {
        return speed;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        long left = (long) ((DURATION_MS - basePosition) / speed);
        handler.postDelayed(completion, Math.max(0, left));
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setVolume(float left, float right) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public int getVideoWidth() {
        return prepared ? WIDTH : 0;
    }

    public int getVideoHeight() {
        return prepared ? HEIGHT : 0;
    }

    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    public int getAudioSessionId() {
        return 0;
    }

    public String getVideoDecoderName() {
        return "standin";
    }

    public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletionListener = l; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBufferingUpdateListener = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekCompleteListener = l; }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChangedListener = l; }
    public void setOnErrorListener(OnErrorListener l) { onErrorListener = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfoListener = l; }
}
