/*
 * Plays a local video file that belongs to an IM message, full screen, using a MediaPlayer drawn
 * on a SurfaceView. onCreate reads the message and path from the intent and binds the views, and
 * onResume creates the player. Once both the player and the surface exist, play leads through
 * initPlay to playVideo, which resets the player, sets the data source and prepares it
 * asynchronously. The prepared listener starts playback, sizes the surface and starts
 * timeRunnable, a one-second tick that updates the time labels and seek bar. Taps on the surface,
 * the check box and the play icon move the shared playState, isShowView and isComplete flags, and
 * a long press offers to save the file to the gallery or forward the message.
 */
package com.netease.nim.uikit.business.session.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtavan.ei.common.event.AVCallEndEvent;
import com.ixtavan.ei.common.event.AVCallReceiveEvent;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.common.view.CircleProgressView;
import com.ixtavan.ei.library.AppExecutors;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.TimeUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.common.ui.dialog.ForwardBottomDialog;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.bugly.crashreport.CrashReport;
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK;

import java.io.File;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.Subscribe;

/**
 * SurfaceHolder.Callback lets surface creation start playback and surface destruction record the
 * position to restore.
 */
public class WatchVideoForFileActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Log tag for every Blog call in this activity.
     */
    private static final String TAG = "WatchVideoForFileActivity";

    //避免连续点击
    private static final long CLICK_INTERVAL_TIME = 300L;

    /**
     * Intent key for the IMMessage, read back with getSerializableExtra; parseIntent rejects a
     * null message.
     */
    public static final String INTENT_EXTRA_DATA = "EXTRA_DATA";

    /**
     * Intent key for the local file path that setDataSource plays and saveVideo copies.
     */
    public static final String INTENT_EXTRA_FILE_PATH = "EXTRA_FILE_PATH";

    /**
     * Uptime of the previous surface tap in milliseconds; it is static, so all instances share it.
     * Taps at 1000 and 1250 are 250 apart, below 300, so the second tap toggles playback.
     */
    private static long lastClickTime;

    /**
     * Values held in playState; STOP makes the check box listener skip pauseVideo.
     */
    private static final int PLAY_STATE_PLAYING = 1;
    private static final int PLAY_STATE_STOP = 2;
    private static final int PLAY_STATE_PAUSE = 3;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView imgCancel;
    private CheckBox cbPlay;
    private ImageView imgPlay;
    private TextView tvCurTime;
    private TextView tvTotalTime;
    private SeekBar sbVideo;
    private RelativeLayout rlTopBg;
    private LinearLayout llBottomBg;
    /**
     * Built on the thread that constructs the activity, so timeRunnable posts run on the UI
     * thread.
     */
    private Handler handlerTimes = new Handler();
    /**
     * Set by onBackPressed and onDestroy; read only by isDestroyedCompatible below API 17.
     */
    private boolean destroyed = false;

    /**
     * True while the top and bottom control bars are hidden; each single tap flips it.
     */
    private boolean isShowView = false;
    /**
     * Whether the surface exists right now; playVideo will not attach the display without it, and
     * surfaceCreated uses it to start playback once per creation.
     */
    private boolean isSurfaceCreated = false;
    /**
     * Set when playback reaches the end; after that the prepared listener no longer calls start().
     */
    private boolean isComplete = false;

    /**
     * Position in ms saved when the surface is destroyed; the prepared listener seeks back to it
     * and pauses.
     */
    private int destroyPosition = 0; //销毁时候的标志位置

    private IMMessage message;

    protected String videoFilePath;

    /**
     * Duration in ms, refreshed on every timer tick while playing.
     */
    protected long videoLength = 0;

    /**
     * circleProgressView shows the buffering percent and is hidden on prepare or error;
     * downloadProgressView is hidden when initPlay runs.
     */
    private CircleProgressView circleProgressView;
    private CircleProgressView downloadProgressView;

    /**
     * PLAYING after start, resume or a timer tick while playing; PAUSE after pauseVideo; STOP at
     * completion.
     */
    private int playState = PLAY_STATE_STOP;

    /**
     * Created in onResume and released and nulled in onDestroy, so most callers check it for null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Binds every view and registers this activity for surface callbacks; initListener and all
     * playback code read these fields, so this must run first.
     */
    private void findViews() {
        surfaceView = findViewById(R.id.videoView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        imgCancel = (ImageView) findViewById(R.id.message_item_video_cancel);
        imgPlay = (ImageView) findViewById(R.id.message_video_play_icon);
        cbPlay = (CheckBox) findViewById(R.id.message_item_video_play);
        tvCurTime = (TextView) findViewById(R.id.message_item_video_play_time);
        tvTotalTime = (TextView) findViewById(R.id.message_item_video_total_time);
        sbVideo = (SeekBar) findViewById(R.id.message_item_video_progress);
        rlTopBg = (RelativeLayout) findViewById(R.id.top_bg_rl);
        llBottomBg = (LinearLayout) findViewById(R.id.message_item_video_operation);
        circleProgressView = (CircleProgressView) findViewById(R.id.message_progress_loading);
        downloadProgressView = (CircleProgressView) findViewById(R.id.message_progress_download);
        // Returning true consumes the long press, so releasing the finger does not also fire the
        // tap handler.
        surfaceView.setOnLongClickListener(v -> {
            showWatchVideoAction();
            return true;
        });

        // Unchecking the box fires checkedListener only if it was checked, and that listener
        // resumes playback. The explicit resumeVideo after it then does nothing once the player
        // reports playing.
        imgPlay.setOnClickListener(v -> {
            imgPlay.setVisibility(View.GONE);
            cbPlay.setChecked(false);
            rlTopBg.setVisibility(View.VISIBLE);
            llBottomBg.setVisibility(View.VISIBLE);

            isShowView = false;

            resumeVideo();

        });
    }

    /**
     * Attaches listeners to fields bound in findViews, so it must run after that method.
     */
    private void initListener() {
        imgCancel.setOnClickListener(clickListener);
        cbPlay.setOnCheckedChangeListener(checkedListener);
        sbVideo.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }


    /**
     * Only the thumb release matters. Progress is in ms because the prepared listener sets max to
     * the duration.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Blog.d(TAG, "onStopTrackingTouch progress=" + seekBar.getProgress());
            int progress = seekBar.getProgress();
            // The seek applies only while playing; dragging while paused or stopped moves the
            // thumb but not the playback position.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(progress);
                tvCurTime.setText(TimeUtil.getVideoDuration(mediaPlayer.getCurrentPosition()));
            }
        }
    };

    /**
     * Replaces the surface tap handler, then starts loading the file. It runs each time play is
     * called, so the handler is set again after every surface re-creation.
     */
    private void initPlay() {
        Blog.d(TAG, "onDownloadSuccess");
        downloadProgressView.setVisibility(View.GONE);
        surfaceView.setOnClickListener(v -> {
            // uptimeMillis does not jump when the wall clock changes, so the gap between taps
            // stays reliable.
            final long currentTimeMillis = SystemClock.uptimeMillis();
            // A second tap within 300 ms toggles play or pause and keeps the check box in step.
            // The first tap of that pair already flipped the bars as a single tap.
            if (currentTimeMillis - lastClickTime < CLICK_INTERVAL_TIME) {
                if (mediaPlayer.isPlaying()) {
                    pauseVideo();
                    cbPlay.setChecked(true);
                } else {
                    resumeVideo();
                    cbPlay.setChecked(false);
                }
            } else {
                if (isShowView) {
                    rlTopBg.setVisibility(View.VISIBLE);
                    llBottomBg.setVisibility(View.VISIBLE);
                    isShowView = false;
                } else {
                    rlTopBg.setVisibility(View.GONE);
                    llBottomBg.setVisibility(View.GONE);
                    isShowView = true;
                }
            }
            // Stored on every tap, so taps at 0, 200 and 400 ms give one bar toggle and two
            // playback toggles.
            lastClickTime = currentTimeMillis;
        });

        playVideo();
    }


    /**
     * Only the cancel icon uses this listener; it closes the activity.
     */
    private View.OnClickListener clickListener = v -> {
        if (v.getId() == R.id.message_item_video_cancel) {
            finish();
        }
    };


    /**
     * Reposts itself every 1000 ms while the player is playing. When playback stops the chain
     * ends, and resumeVideo or the prepared listener must post it again.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playState = PLAY_STATE_PLAYING;
                videoLength = mediaPlayer.getDuration();
                long time = mediaPlayer.getCurrentPosition();
                // The total label is written only while empty, so it is set on the first tick,
                // with a "/" prefix.
                if (TextUtils.isEmpty(tvTotalTime.getText())) {
                    tvTotalTime.setText(String.format("/%s", TimeUtil.getVideoDuration(videoLength)));
                }
                tvCurTime.setText(TimeUtil.getVideoDuration(time));
                // Progress in ms matches the max set from the duration in the prepared listener.
                sbVideo.setProgress(mediaPlayer.getCurrentPosition());
                handlerTimes.postDelayed(this, 1000);
            }
        }
    };


    @SuppressLint("CheckResult")
    private void showWatchVideoAction() {
        // LinkedHashMap keeps insertion order, so the save entry is put before the forward entry.
        LinkedHashMap<String, View.OnClickListener> actions = new LinkedHashMap<>();
        actions.put(getString(R.string.message_save_video), v -> saveVideo());
        actions.put(getString(R.string.message_forwarding), v -> ForwardBottomDialog.forward(WatchVideoForFileActivity.this, message));
        DialogUtils.INSTANCE.showCommonBottomDialog(this, actions);
    }

    @Override
    public Integer getTitleBarBackgroundColor(Context context) {
        return Color.BLACK;
    }

    /**
     * Starts this activity; an empty path or null message makes onCreate finish at once.
     */
    public static void start(Context context, String localFile, IMMessage message) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_DATA, message);
        intent.putExtra(INTENT_EXTRA_FILE_PATH, localFile);
        intent.setClass(context, WatchVideoForFileActivity.class);
        context.startActivity(intent);
    }


    /**
     * 暂停视频播放
     */
    protected void pauseVideo() {
        // Does nothing unless the player is playing. The timer chain then ends by itself on its
        // next tick.
        Blog.d(TAG, "pauseVideo");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Blog.d(TAG, "pauseVideo: mediaPlayer != null && mediaPlayer.isPlaying()");
            mediaPlayer.pause();
            playState = PLAY_STATE_PAUSE;
        }
    }

    /**
     * 从暂停中重新恢复播放
     */
    protected void resumeVideo() {
        // Starts the player and posts timeRunnable at once, restarting the tick chain that pausing
        // ended.
        Blog.d(TAG, "resumeVideo");
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                Blog.d(TAG, "resumeVideo: mediaPlayer not playing");
                mediaPlayer.start();
                playState = PLAY_STATE_PLAYING;
                handlerTimes.postDelayed(timeRunnable, 0);
            }
        } else {
            Blog.d(TAG, "resumeVideo: mediaPlayer==null");
        }
    }

    /**
     * While playing, the player is stopped first; otherwise the surface must exist so the display
     * can be attached. Then reset, set the data source, install the listeners and prepare
     * asynchronously; the result arrives in the prepared or error listener.
     */
    protected void playVideo() {
        Blog.d(TAG, "playVideo");
        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            } else {
                if (!isSurfaceCreated) {
                    ToastUtils.showToast(this, R.string.look_video_fail_try_again);
                    return;
                }
                //设置视频输出的显示
                mediaPlayer.setDisplay(surfaceHolder);
            }
            // reset returns the player to the idle state that setDataSource requires.
            mediaPlayer.reset();
            // Playback is muted while the meeting SDK reports an active session; an AVCallEndEvent
            // later restores full volume.
            if (WzzbVideoMeetingSDK.Companion.isInSession()) {
                mediaPlayer.setVolume(0, 0);
            }
            // On a bad path the toast is shown and the method returns before prepare, leaving the
            // player idle.
            try {
                mediaPlayer.setDataSource(videoFilePath);
            } catch (Exception e) {
                ToastUtils.showToast(this, R.string.look_video_fail_try_again);
                e.printStackTrace();
                return;
            }
            //设置监听
            setMediaPlayerListener();
            //异步准备
            mediaPlayer.prepareAsync();
            Blog.d(TAG, "playVideo: mediaPlayer != null");
        } else {
            Blog.d(TAG, "playVideo: mediaPlayer == null");
        }
    }


    /**
     * 释放资源
     */
    private void stopMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Blog.e(TAG, "stopMediaPlayer: " + e.getMessage());
        }

    }

    /**
     * False when the message is missing or the path is null or empty.
     */
    private boolean parseIntent() {
        message = (IMMessage) getIntent().getSerializableExtra(INTENT_EXTRA_DATA);
        videoFilePath = getIntent().getStringExtra(INTENT_EXTRA_FILE_PATH);
        return !(message == null || TextUtils.isEmpty(videoFilePath));
    }

    public void saveVideo() {
        // The duration is read on the calling thread; the copy and MediaStore insert run on the
        // disk IO executor. A path ending "clip.mp4" is copied to the system image directory as
        // "lx" plus the current millis plus ".mp4".
        final int duration = mediaPlayer.getDuration();
        AppExecutors.getInstance().diskIO().execute(() -> {
            StringBuilder tempPath = new StringBuilder();
            tempPath.append(StorageUtil.getSystemImagePath())
                    .append("lx").append(System.currentTimeMillis());
            // With no dot in the path, the copy gets no extension.
            int indexOf = videoFilePath.lastIndexOf(".");
            if (indexOf != -1) {
                tempPath.append(videoFilePath.substring(indexOf));
            }
            long copy = AttachmentStore.copy(videoFilePath, tempPath.toString());
            // A result of -1 from the copy counts as failure.
            if (copy != -1) {
                try {
                    // The capacity is only a starting size; the map grows to hold the three values
                    // put below.
                    ContentValues v = new ContentValues(2);
                    v.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                    v.put(MediaStore.Video.Media.DATA, tempPath.toString());
                    v.put(MediaStore.Video.Media.DURATION, duration);
                    getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
                    ToastUtils.showToastLong(this, getString(R.string.video_save_to));
                    //update gallery
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(tempPath.toString())));
                    // Asks the media scanner to index the new file so it shows in the gallery.
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToastLong(this, getString(R.string.video_save_fail));
                }
            } else {
                ToastUtils.showToastLong(this, getString(R.string.video_save_fail));
            }
        });
    }


    //----------------------------监听器状态区域-----------------------------------

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is set before play because playVideo checks it before attaching the display.
        if (!isSurfaceCreated) {
            Blog.d(TAG, "surfaceCreated isSurfaceCreated==true");
            isSurfaceCreated = true;
            play();
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag stops playVideo from attaching a destroyed surface; the saved position
        // is restored in the prepared listener.
        Blog.d(TAG, "surfaceDestroyed");
        isSurfaceCreated = false;
        if (mediaPlayer != null) {
            destroyPosition = mediaPlayer.getCurrentPosition();
            Blog.d(TAG, "destroyPosition=" + destroyPosition);
        }
    }


    @Override
    protected int getLayout() {
        return R.layout.nim_watch_video_activity;
    }


    /**
     * Activity.isDestroyed exists from API 17; the only caller checks the SDK version first.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isDestroyedCompatible17() {
        return super.isDestroyed();
    }

    /**
     * Below API 17 this uses the destroyed flag or isFinishing instead.
     */
    @Override
    public boolean isDestroyedCompatible() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyedCompatible17();
        } else {
            return destroyed || super.isFinishing();
        }
    }

    /**
     * EventBus handler that mutes the player on an incoming AV call; the null check covers a
     * released player.
     */
    @Subscribe
    public void onAVCallReceive(AVCallReceiveEvent event) {
        if (mediaPlayer == null) return;
        //监听到AV来电，视频播放静音
        mediaPlayer.setVolume(0f, 0f);
    }

    /**
     * Restores full volume, which also undoes the muting set in playVideo during a meeting
     * session.
     */
    @Subscribe
    public void onAVCallEnd(AVCallEndEvent event) {
        if (mediaPlayer == null) return;
        //av通话结束，恢复播放音量
        mediaPlayer.setVolume(1f, 1f);
    }

    /**
     * 播放
     */
    private void play() {
        Blog.d(TAG, "play");
        initPlay();
    }


    @Override
    public void onBackPressed() {
        // The destroyed flag is set after the default back handling has run.
        super.onBackPressed();
        destroyed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before the intent is checked. Bad extras finish the activity,
        // report a caught exception and return before any view is bound.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (!parseIntent()) {
            ToastUtils.showToast(R.string.common_params_error);
            finish();
            CrashReport.postCatchedException(new IllegalArgumentException(getClass().getName()));
            return;
        }
        findViews();
        initListener();
        Blog.d(TAG, "onCreate");
    }

    @Override
    protected void onDestroy() {
        // The player is released after the base teardown, and the flag is set after that.
        super.onDestroy();
        Blog.d(TAG, "onDestroy");
        stopMediaPlayer();
        destroyed = true;
    }


    @Override
    public void onResume() {
        super.onResume();

        Blog.d(TAG, "onResume isSurfaceCreated==" + isSurfaceCreated);

        // A new player is made whenever none exists. If the surface already exists, playback
        // starts here; otherwise surfaceCreated starts it.
        if (mediaPlayer == null) {
            Blog.d(TAG, "onResume mediaPlayer==null");
            mediaPlayer = new MediaPlayer();
            if (isSurfaceCreated) {
                Blog.d(TAG, "onResume isSurfaceCreated==true");
                play();
            }
        } else {
            Blog.d(TAG, "onResume mediaPlayer != null");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Blog.d(TAG, "onPause");
        // Checking the box goes through checkedListener, which pauses unless stopped and shows the
        // play icon.
        cbPlay.setChecked(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fits the surface again to the new screen size.
        initVideoSize();
    }

    /**
     * 设置视频播放尺寸
     */
    private void initVideoSize() {
        if (mediaPlayer == null) {
            return;
        }
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHight = metrics.heightPixels;
        // Both ratios are width divided by height as floating point values.
        float videoScale = (float) videoWidth / videoHeight;
        float phoneScale = (float) screenWidth / screenHight;

        // Screen relatively wider, so the video fills the height: a 2340x1080 screen with
        // 1920x1080 video gives width 1920 and margins (2340-1920)/2=210.
        if (phoneScale > videoScale) {
            int height = screenHight;
            int width = videoWidth * height / videoHeight;//设置的view的宽度
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            int margin = (screenWidth - width) / 2;
            params.setMargins(margin, 0, margin, 0);
            surfaceView.setLayoutParams(params);
        } else {
            // Video relatively wider, so it fills the width: a 1080x2340 screen with 1920x1080
            // video gives height 1080*1080/1920=607 and margins (2340-607)/2=866.
            int width = screenWidth;
            int height = width * videoHeight / videoWidth;

            //宽度铺满，高度小于屏幕，居中显示
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            int margin = (screenHight - height) / 2;
            params.setMargins(0, margin, 0, margin);//自定义间距(相对于屏幕)

            //如果高度超出屏幕，那么就按照高度去铺满设置宽度，水平居中显示
            if (height > screenHight) {
                // Integer division, so this is nonzero only when videoHeight is at least
                // videoWidth.
                if (videoHeight / videoWidth > 0) { //高度足够多时，高度铺满屏幕
                    height = screenHight;
                    width = videoWidth * height / videoHeight;
                    params = new RelativeLayout.LayoutParams(width, height);
                    margin = (screenWidth - width) / 2;
                    params.setMargins(margin, 0, margin, 0);
                }
            }
            surfaceView.setLayoutParams(params);

        }
    }

    /**
     * 设置媒体播放器事件监听
     */
    private void setMediaPlayerListener() {
        // playState becomes STOP before the box is checked, so checkedListener skips pauseVideo.
        // The player is rewound to 0 and isComplete is set, so a later prepare will not
        // auto-start.
        mediaPlayer.setOnCompletionListener(mp -> {
            Blog.d(TAG, "onCompletion");
            playState = PLAY_STATE_STOP;
            handlerTimes.removeCallbacks(timeRunnable);
            cbPlay.setChecked(true);
            rlTopBg.setVisibility(View.GONE);
            llBottomBg.setVisibility(View.GONE);
            isShowView = true;

            mediaPlayer.seekTo(0);
            imgPlay.setVisibility(View.VISIBLE);

            isComplete = true;

        });
        // Returning true marks the error as handled, so the player does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Blog.e(TAG, "onError: what=" + what);
            circleProgressView.setVisibility(View.GONE);
            ToastUtils.showToast(this, R.string.look_video_fail_try_again);
            return true;
        });

        // Starts unless playback already completed, fits the surface, starts the tick chain and
        // sets the seek bar range to the duration in ms.
        mediaPlayer.setOnPreparedListener(mp -> {
            Blog.d(TAG, "onPrepare");
            circleProgressView.setVisibility(View.GONE);
            if (!isComplete) {
                mediaPlayer.start();
            }

            //视频大小适配
            initVideoSize();

            //播放计时
            handlerTimes.postDelayed(timeRunnable, 0);

            //初始化总进度和其他信息
            sbVideo.setMax(mediaPlayer.getDuration());            //设置最大值
            // Max is the duration in milliseconds, so the saved position is used directly.
            sbVideo.setProgress(destroyPosition);
            Blog.d(TAG, "duration=" + mediaPlayer.getDuration() + ", Max=" + sbVideo.getMax());

            // After the surface is re-created, this jumps back to the saved position and leaves
            // playback paused, with the box checked to match.
            if (destroyPosition > 0) {
                mp.seekTo(destroyPosition);
                pauseVideo();
                cbPlay.setChecked(true);
            }
        });
        // Percent from 0 to 100, drawn on the loading circle until prepare hides it.
        mediaPlayer.setOnBufferingUpdateListener((mp, percentage) -> {
            Blog.v(TAG, "onBufferUpdate: percent=" + percentage);
            circleProgressView.setProgress(percentage);
        });
    }

    /**
     * 视频播放监听
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        // Checked means paused: pause unless already stopped, and show the play icon. Unchecked
        // resumes and hides it.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Blog.d(TAG, "onCheckedChanged isChecked=" + isChecked);
            if (isChecked) {
                if (playState != PLAY_STATE_STOP) {
                    pauseVideo();
                }
                imgPlay.setVisibility(View.VISIBLE);
            } else {
                resumeVideo();
                imgPlay.setVisibility(View.GONE);
            }
        }
    };
}
