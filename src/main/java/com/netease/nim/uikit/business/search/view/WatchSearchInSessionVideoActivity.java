/*
 * Plays one chat-session video full screen on a SurfaceView. The source is a local download whose
 * MD5 matches, or else a caching HTTP proxy URL. Surface creation and onResume both lead to play,
 * which picks the source, installs the tap handler and calls playVideo. The prepared listener then
 * starts playback, sizes the surface and begins a once-per-second ticker that syncs the time label
 * and SeekBar. The play CheckBox drives pause and resume, while playState, isComplete and
 * destroyPosition carry state across completion and surface loss. A long press offers viewing the
 * message in context, saving to the gallery (downloading first if needed) or forwarding, and call
 * events mute or unmute the player.
 */
package com.netease.nim.uikit.business.search.view;

import android.Manifest;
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
import com.ixtavan.ei.common.rx.RetryWithFunction;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.common.utils.DownloadUtil;
import com.ixtavan.ei.common.view.CircleProgressView;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.MD5;
import com.ixtavan.ei.library.utils.TimeUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.danikula.videocache.HttpProxyCacheServer;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.search.data.ChattingMedia;
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.ui.dialog.ForwardBottomDialog;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.Subscribe;

/**
 * 查看特定会话里面的视频
 */
public class WatchSearchInSessionVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "WatchSearchInSessionVideoActivity";
    public static final String INTENT_EXTRA_DATA = "EXTRA_DATA";

    public static final String INTENT_EXTRA_MENU = "EXTRA_MENU";


    /**
     * The media item read from the intent in parseIntent. Its URL, MD5, duration, extension,
     * client id and session time feed every later step, so views and playback assume it is
     * non-null.
     */
    private ChattingMedia chattingImage;

    //播放
    private static final int PLAY_STATE_PLAYING = 1;//正在播放
    private static final int PLAY_STATE_STOP = 2;//停止播放
    private static final int PLAY_STATE_PAUSE = 3;//暂停播放
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView imgCancel;
    private ImageView imgPlay;
    private CircleProgressView circleProgressView;
    private CheckBox cbPlay;
    private TextView tvCurTime;
    private TextView tvTotalTime;
    private CircleProgressView downloadProgressView;
    private SeekBar sbVideo;
    private RelativeLayout rlAll;
    private RelativeLayout rlTopBg;
    private LinearLayout llBottomBg;
    /**
     * Created in onResume whenever it is null, and released and nulled by stopMediaPlayer in
     * onDestroy. Listeners are set again on each playVideo call.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Posts on the main thread, so timeRunnable and its UI updates run there.
     */
    private Handler handlerTimes = new Handler();
    /**
     * True while the top and bottom bars are hidden. A single tap on the surface flips it, and
     * completion forces it true.
     */
    private boolean isShowView = false;//头部跟底部是否已隐藏
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. playVideo refuses to start without
     * it, and onResume only calls play when it is set.
     */
    private boolean isSurfaceCreated = false; //SurfaceView起来
    private String sessionId;
    private int sessionType;
    /**
     * Once completion sets this, the prepared listener no longer auto-starts playback, so a later
     * prepare waits for the user to resume.
     */
    private boolean isComplete = false; //播放是否完毕
    private static final long CLICK_INTERVAL_TIME = 300;//双击判定间隔
    private Disposable downloadDisposable;
    /**
     * Static, so the double-tap timing is shared by every instance of this screen. It holds the
     * uptime in milliseconds of the previous tap.
     */
    private static long lastClickTime;
    /**
     * Guards downloadVideo against a second concurrent download. It is set after subscribing and
     * cleared on success or failure.
     */
    private boolean downloading;

    /**
     * Read by isDestroyedCompatible on API levels below 17, together with isFinishing.
     */
    private boolean destroyed = false;

    /**
     * Playback position in milliseconds, captured when the surface is destroyed. The prepared
     * listener seeks to it and leaves the video paused, so returning to the screen resumes where
     * it was.
     */
    private int destroyPosition = 0;






    @Override
    protected int getLayout() {
        return R.layout.nim_watch_video_activity;
    }

    @Override
    public Integer getTitleBarBackgroundColor(Context mContext) {
        return Color.BLACK;
    }


    /**
     * Puts the media item under INTENT_EXTRA_DATA and the session id and type under the literal
     * keys that parseIntent reads back. The item must therefore be Serializable.
     */
    public static void start(Context context, ChattingMedia chattingImage, String sessionId, int sessionType) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_DATA, chattingImage);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sessionType", sessionType);
        intent.setClass(context, WatchSearchInSessionVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * 视频相关的属性
     */
    protected String videoFilePath;
    /**
     * Duration in milliseconds, refreshed by timeRunnable from the player on every tick.
     */
    protected long videoLength = 0;

    @Override
    public void onBackPressed() {
        // The flag is set after super, which has already started finishing the activity. On old
        // API levels the flag and isFinishing both report it as going away.
        super.onBackPressed();
        destroyed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before the layout is inflated by findViews.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        parseIntent();
        findViews();
        initListener();
        Blog.d(TAG, "onCreate");
    }

    private HttpProxyCacheServer videoCache = AppConfig.INSTANCE.getProxy();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Blog.d(TAG, "onDestroy");
        // The player is released and the download disposed before the flag is set. Download
        // callbacks that still arrive see the activity as destroyed and return early.
        stopMediaPlayer();
        stopDownload();
        destroyed = true;
    }

    @Override
    public boolean isDestroyedCompatible() {
        // From API 17 the framework's isDestroyed is used. Below that, the local destroyed flag or
        // isFinishing stands in for it.
        if (Build.VERSION.SDK_INT >= 17) {
            return isDestroyedCompatible17();
        } else {
            return destroyed || super.isFinishing();
        }
    }

    @TargetApi(17)
    private boolean isDestroyedCompatible17() {
        return super.isDestroyed();
    }

    private void stopMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                // stop is only valid while playing. reset and release then return the player to a
                // released state, and nulling it lets onResume create a fresh one.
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

    @Override
    public void onPause() {
        super.onPause();
        Blog.d(TAG, "onPause");
        // Checking the box runs checkedListener, which pauses unless the player is stopped and
        // shows the large play icon. Leaving the screen therefore always leaves playback paused.
        cbPlay.setChecked(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Blog.d(TAG, "onResume isSurfaceCreated==" + isSurfaceCreated);
        // A player exists from onCreate onward only through this branch. On the first resume the
        // surface is usually not ready yet, so surfaceCreated starts playback instead.
        if (mediaPlayer == null) {
            Blog.d(TAG, "onResume mediaPlayer==null");
            mediaPlayer = new MediaPlayer();
            if (isSurfaceCreated) {
                Blog.d(TAG, "onResume isSurfaceCreated==true");
                play();
            }
        } else {
            Blog.d(TAG, "onResume mediaPlayer ！=null");
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        chattingImage = (ChattingMedia) intent.getSerializableExtra(INTENT_EXTRA_DATA);
        sessionId = intent.getStringExtra("sessionId");
        // sessionType defaults to 0 when absent. It is later converted with
        // SessionTypeEnum.typeOfValue for forwarding.
        sessionType = intent.getIntExtra("sessionType", 0);

    }

    private void findViews() {

        surfaceView = (SurfaceView) findViewById(R.id.videoView);
        surfaceHolder = surfaceView.getHolder();
        // Push-buffer type is required on old API levels for MediaPlayer to render into the
        // surface. Newer levels set it automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);

        imgCancel = findViewById(R.id.message_item_video_cancel);
        imgPlay = findViewById(R.id.message_video_play_icon);
        cbPlay = findViewById(R.id.message_item_video_play);
        tvCurTime = findViewById(R.id.message_item_video_play_time);
        tvTotalTime = findViewById(R.id.message_item_video_total_time);
        sbVideo = findViewById(R.id.message_item_video_progress);
        rlAll = findViewById(R.id.rlSur);
        rlTopBg = findViewById(R.id.top_bg_rl);
        llBottomBg = findViewById(R.id.message_item_video_operation);
        circleProgressView = findViewById(R.id.message_progress_loading);
        downloadProgressView = findViewById(R.id.message_progress_download);
        // The total time label uses the duration stored on the media item, not the player's, so it
        // is shown before anything is prepared.
        long duration = chattingImage.getDuration();
        String d = TimeUtil.getVideoDuration(duration);
        tvTotalTime.setText(String.format("/%s", d));

        surfaceView.setOnLongClickListener(v -> {
            showWatchVideoAction();
            return true;
        });
        // Tapping the big play icon shows both bars. Unchecking the box triggers checkedListener's
        // resume, and resumeVideo is also called directly; it does nothing if the player is
        // already playing.
        imgPlay.setOnClickListener(v -> {
            imgPlay.setVisibility(View.GONE);
            cbPlay.setChecked(false);
            rlTopBg.setVisibility(View.VISIBLE);
            llBottomBg.setVisibility(View.VISIBLE);
            isShowView = false;
            resumeVideo();
        });
    }

    private void initListener() {
        imgCancel.setOnClickListener(clickListener);//取消
        cbPlay.setOnCheckedChangeListener(checkedListener);//点击
        sbVideo.setOnSeekBarChangeListener(onSeekBarChangeListener);//拖动
    }


    /**
     * 更改SeekBar时的监听事件
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Blog.d(TAG, "onStopTrackingTouch progress=" + seekBar.getProgress());
            int i = seekBar.getProgress();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(i);
                tvCurTime.setText(TimeUtil.getVideoDuration(mediaPlayer.getCurrentPosition()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Starts as stopped. Set to playing by resumeVideo and the ticker, to paused by pauseVideo and
     * back to stopped on completion.
     */
    private int playState = PLAY_STATE_STOP;

    private View.OnClickListener clickListener = (v) -> {
        if (v.getId() == R.id.message_item_video_cancel) {
            finish();
        }
    };

    private CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Blog.d(TAG, "onCheckedChanged isChecked=" + isChecked);
            // Checked means paused. Pausing is skipped when stopped, for example after completion,
            // but the play icon is shown either way.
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

    /**
     * 播放视频
     */
    protected void playVideo() {
        // Restarts from scratch: a playing player is stopped, and an idle one is first bound to
        // the surface. Either way it is reset, given videoFilePath and prepared asynchronously, so
        // playback actually begins in the prepared listener.
        Blog.d(TAG, "playVideo");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            } else {
                if (!isSurfaceCreated) {
                    ToastUtils.showToast(this, R.string.look_video_fail_try_again);
                    return;
                }
                // Only bound here, on the non-playing path. A player that was playing keeps the
                // display it already had.
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.reset();
            // Starts muted when the video meeting SDK reports an active session. onAVCallEnd and
            // onAVCallReceive adjust the volume later.
            if (WzzbVideoMeetingSDK.Companion.isInSession()) {
                mediaPlayer.setVolume(0, 0);
            }
            try {
                // videoFilePath is either a local file path or a proxy HTTP URL, as set by
                // onDownloadSuccess.
                mediaPlayer.setDataSource(videoFilePath);
            } catch (Exception e) {
                ToastUtils.showToast(WatchSearchInSessionVideoActivity.this, R.string.look_video_fail_try_again);
                e.printStackTrace();
                return;
            }
            setMediaPlayerListener();
            mediaPlayer.prepareAsync();
            Blog.d(TAG, "playVideo: mediaPlayer != null");
        } else {
            Blog.d(TAG, "playVideo: mediaPlayer == null");
        }
    }

    /**
     * 恢复播放视频
     */
    protected void resumeVideo() {
        Blog.d(TAG, "resumeVideo");
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                Blog.d(TAG, "resumeVideo: mediaPlayer not playing");
                // Restarts the ticker immediately, because the ticker stops rescheduling itself as
                // soon as the player is not playing.
                mediaPlayer.start();
                playState = PLAY_STATE_PLAYING;
                handlerTimes.postDelayed(timeRunnable, 0);
            }
        } else {
            Blog.d(TAG, "resumeVideo&& mediaPlayer==null");
        }
    }

    protected void pauseVideo() {
        Blog.d(TAG, "pauseVideo");
        // No-op unless actually playing, so the ticker is simply left to expire on its next run.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playState = PLAY_STATE_PAUSE;
            Blog.d(TAG, "pauseVideo&&mediaPlayer != null && mediaPlayer.isPlaying()");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation after a destroy triggers play. Repeated callbacks while the flag
        // is set are ignored.
        if (!isSurfaceCreated) {
            Blog.d(TAG, "surfaceCreated isSurfaceCreated==true");
            isSurfaceCreated = true;
            play();
        }


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next surfaceCreated replay from scratch. The saved position
        // lets the prepared listener restore it.
        isSurfaceCreated = false;
        Blog.d(TAG, "surfaceDestroyed");
        if (mediaPlayer != null) {
            destroyPosition = mediaPlayer.getCurrentPosition();
            Blog.d(TAG, "destroyPosition=" + destroyPosition);
        }
    }

    private Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            // Reschedules itself every 1000 ms only while playing. Pause, completion or a null
            // player therefore end the loop until resumeVideo or the prepared listener posts it
            // again.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playState = PLAY_STATE_PLAYING;
                videoLength = mediaPlayer.getDuration();
                long posTime = mediaPlayer.getCurrentPosition();
                tvCurTime.setText(TimeUtil.getVideoDuration(posTime));
                sbVideo.setProgress(mediaPlayer.getCurrentPosition());
                handlerTimes.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the surface size for the new screen dimensions, for example after rotation.
        initVideoSize();
    }

    private void initVideoSize() {
        if (mediaPlayer == null) {
            return;
        }
        int mVideoWidth = mediaPlayer.getVideoWidth();

        int mVideoHeight = mediaPlayer.getVideoHeight();
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            RelativeLayout.LayoutParams lp;
            // Fits the video inside the screen keeping its aspect ratio, with equal margins on
            // both sides. For a 1920x1080 landscape screen and a 720x1280 video, 1.78 > 0.56, so
            // width = 1080*720/1280 = 607 and each side margin is (1920-607)/2 = 656.
            if ((float) screenWidth / screenHeight > (float) mVideoWidth / mVideoHeight) {
                int videoWidth = screenHeight * mVideoWidth / mVideoHeight;
                lp = new RelativeLayout.LayoutParams(videoWidth, screenHeight);
                int offsetW = (screenWidth - videoWidth) / 2;
                lp.setMargins(offsetW, 0, offsetW, 0);
            } else {
                // For a 1080x1920 portrait screen and a 1920x1080 video, height = 1080*1080/1920 =
                // 607 and the top and bottom margins are (1920-607)/2 = 656.
                int videoHeight = screenWidth * mVideoHeight / mVideoWidth;
                lp = new RelativeLayout.LayoutParams(screenWidth, videoHeight);
                int offsetH = (screenHeight - videoHeight) / 2;
                lp.setMargins(0, offsetH, 0, offsetH);
                if (videoHeight > screenHeight) {
                    // Integer division makes this nonzero only when the video height is at least
                    // its width. In that case, a too-tall result is refitted by height instead.
                    if (mVideoHeight / mVideoWidth > 0) {
                        int videoWidth = screenHeight * mVideoWidth / mVideoHeight;
                        lp = new RelativeLayout.LayoutParams(videoWidth, screenHeight);
                        int offsetW = (screenWidth - videoWidth) / 2;
                        lp.setMargins(offsetW, 0, offsetW, 0);
                    }
                }
            }

            surfaceView.setLayoutParams(lp);
        }
    }

    private void play() {
        Blog.d(TAG, "play");
        // Chooses the source and starts playback through onDownloadSuccess, whether or not
        // anything was downloaded.
        onDownloadSuccess();
    }

    /**
     * 检测本地是否已下载
     */
    private boolean isVideoHasDownloaded(String url, String md5) {
        // A file only counts as downloaded when it exists and its MD5 equals the item's. A
        // mismatch, including a missing hash, falls back to streaming.
        if (!MessageHelper.isVideoDownLoaded(url)) {
            return false;
        }

        String path = MessageHelper.getVideoReadPath(url);
        String localFileMd5 = MD5.getFileMD5(new File(path));
        return TextUtils.equals(localFileMd5, md5);

    }

    private void onDownloadStart() {
        setDownloadProgress(0);
        circleProgressView.setVisibility(View.GONE);
        downloadProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置void downloadVideo(String url)的下载进度
     *
     * @param progress 进度
     */
    private void setDownloadProgress(int progress) {
        // Wrapped in runOnUiThread so callers on any thread can update the view. On the main
        // thread it runs at once.
        runOnUiThread(() -> downloadProgressView.setProgress(progress));
    }

    /**
     * void downloadVideo(String url)下载完成
     */
    private void onDownloadSuccess() {
        Blog.d(TAG, "onDownloadSuccess");
        downloading = false;
        downloadProgressView.setVisibility(View.GONE);

        // The verified local file is preferred. Otherwise the remote URL is rewritten to the proxy
        // URL, which serves from cache when it can.
        if (isVideoHasDownloaded(chattingImage.getFileUrl(), chattingImage.getFileMd5())) {
            videoFilePath = MessageHelper.getVideoReadPath(chattingImage.getFileUrl());
        } else {
            videoFilePath = chattingImage.getFileUrl();
            videoFilePath = videoCache.getProxyUrl(videoFilePath);
        }

        Blog.d(TAG, "onDownloadSuccess: videoFilePath=" + videoFilePath);
        surfaceView.setOnClickListener((v) -> {
            long currTime = SystemClock.uptimeMillis();
            // Two taps under 300 ms apart toggle playback and sync the checkbox. A slower tap
            // toggles the bars. For taps at 1000 ms and 1200 ms, the first toggles the bars and
            // the second, 200 ms later, toggles playback.
            if (currTime - lastClickTime < CLICK_INTERVAL_TIME) {
                //双击
                if (mediaPlayer.isPlaying()) {
                    pauseVideo();
                    cbPlay.setChecked(true);
                } else {
                    resumeVideo();
                    cbPlay.setChecked(false);
                }
            } else {
                //单击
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

            lastClickTime = currTime;

        });
        // Re-preparing here restarts playback even when it was already running, for example after
        // a save completes.
        playVideo();
    }

    private void onDownloadFailed() {
        downloading = false;
        downloadProgressView.setVisibility(View.GONE);
        ToastUtils.showToast(WatchSearchInSessionVideoActivity.this, R.string.download_video_fail);
    }

    //设置播放器监听
    private void setMediaPlayerListener() {
        //播放完成
        mediaPlayer.setOnCompletionListener(mp -> {
            Blog.d(TAG, "onCompletion");
            // On completion the ticker is removed, the box is checked to show paused, both bars
            // are hidden, and the player rewinds to 0 with the play icon shown. isComplete then
            // stops the next prepare from auto-starting.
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
        //报错
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Blog.e(TAG, "onError: what=" + what);
            circleProgressView.setVisibility(View.GONE);
            ToastUtils.showToast(WatchSearchInSessionVideoActivity.this, R.string.look_video_fail_try_again);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        //prepare
        mediaPlayer.setOnPreparedListener(mp -> {
            Blog.d(TAG, "onPrepare");
            circleProgressView.setVisibility(View.GONE);
            if (!isComplete) {
                mediaPlayer.start();
            }
            initVideoSize();
            // The ticker is posted even when the player was not started. It then exits on its
            // first run.
            handlerTimes.postDelayed(timeRunnable, 0);
            sbVideo.setMax(mediaPlayer.getDuration());
            // The max set just above is the duration in milliseconds, so the progress is the
            // millisecond position, as the ticker later sets it.
            sbVideo.setProgress(destroyPosition);
            Blog.d(TAG, "duration=" + mediaPlayer.getDuration() + ", Max=" + sbVideo.getMax());
            // A position saved from a destroyed surface is restored paused, and the box is checked
            // so the UI matches.
            if (destroyPosition > 0) {
                mp.seekTo(destroyPosition);
                pauseVideo();
                cbPlay.setChecked(true);
            }
        });

        // 缓冲监听
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            Blog.v(TAG, "onBufferUpdate: percent=" + percent);
            // The percent, 0 to 100, feeds the loading spinner's progress.
            circleProgressView.setProgress(percent);
        });
    }


    private void downloadVideo(String url) {
        Blog.d(TAG, "downloadVideo");
        // A verified local copy is saved straight to the gallery without downloading again.
        if (isVideoHasDownloaded(url, chattingImage.getFileMd5())) {
            //已存在历史消息中
            saveVideo();
            return;
        }

        if (downloading) {
            ToastUtils.showToast(this, R.string.download_video);
            return;
        }

        onDownloadStart();
        String path = MessageHelper.getVideoWritePath(url);
        // Makes sure the target file exists before the stream writes to it.
        if (!AttachmentStore.isFileExist(path)) {
            AttachmentStore.create(path);
        }
        downloadDisposable = DownloadUtil.INSTANCE.downloadFile1(url, path)
                .retryWhen(new RetryWithFunction(20))
                .observeOn(AndroidSchedulers.mainThread())//结果在主线程处理
                .subscribeOn(Schedulers.io())
                .subscribe(integer -> {
                    // Every callback returns early once the activity is destroyed, so no views are
                    // touched after onDestroy.
                    if (isDestroyedCompatible()) {
                        Blog.v(TAG, "activity destroy");
                        return;
                    }
                    setDownloadProgress(integer);
                }, e -> {
                    e.printStackTrace();
                    Blog.e(TAG, "downloadVideo error: " + e.getMessage());

                    if (isDestroyedCompatible()) {
                        Blog.d(TAG, "activity destroy");
                        return;
                    }
                    onDownloadFailed();
                }, () -> {
                    Blog.d(TAG, "下载完成");
                    if (isDestroyedCompatible()) {
                        Blog.d(TAG, "activity destroy");
                        return;
                    }
                    // The file is copied to the gallery first. onDownloadSuccess then finds the
                    // verified file and replays from local storage.
                    saveVideo();
                    onDownloadSuccess();
                }
                );
        // Set after subscribing. It stays true until onDownloadSuccess or onDownloadFailed clears
        // it.
        downloading = true;
    }

    private void stopDownload() {
        // Disposing cancels the download subscription, so no further callbacks arrive.
        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            downloadDisposable.dispose();
        }
    }


    public void saveVideo() {
        Blog.d(TAG, "saveVideo");
        String path = MessageHelper.getVideoReadPath(chattingImage.getFileUrl());
        // Uses the item's extension, defaulting to .mp4. The copy is named with the current time
        // in milliseconds, so repeated saves do not overwrite each other.
        String ext = TextUtils.isEmpty(chattingImage.getExtension()) ? ".mp4" : "." + chattingImage.getExtension();
        final String destPath = StorageUtil.getSystemImagePath() + System.currentTimeMillis() + ext;
        // A copy result of -1 means failure and skips the media store insert.
        if (AttachmentStore.copy(path, destPath) != -1) {
            try {

                ContentValues localContentValues = new ContentValues(2);
                localContentValues.put("mime_type", "video/*");
                localContentValues.put("_data", destPath);
                localContentValues.put("duration", chattingImage.getDuration());

                // Registers the copy in the external video collection and then asks the media
                // scanner to index it, so galleries can list it.
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
                ToastUtils.showToastLong(WatchSearchInSessionVideoActivity.this, getString(R.string.video_save_to));
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(destPath))));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToastLong(WatchSearchInSessionVideoActivity.this, getString(R.string.video_save_fail));
            }
        } else {
            ToastUtils.showToastLong(WatchSearchInSessionVideoActivity.this, getString(R.string.video_save_fail));
        }
    }

    /**
     * 长按动作
     */
    @SuppressLint("CheckResult")
    private void showWatchVideoAction() {
        // The menu only appears once the proxy cache holds the whole file. Until then a long press
        // does nothing.
        if (!videoCache.isCached(chattingImage.getFileUrl())) {
            return;
        }

        // LinkedHashMap keeps insertion order, so the dialog lists context, save and forward in
        // that order.
        final LinkedHashMap<String, View.OnClickListener> actionMap = new LinkedHashMap<>();
        actionMap.put(getString(R.string.message_view_context), view -> {

            // Opens the session search result at this message, identified by its client id and
            // session time.
            SearchSessionResultActivity.start(this, sessionId, sessionType, chattingImage.getIdClient(), chattingImage.getSessionTime());


        });
        actionMap.put(getString(R.string.message_save_video), view -> new RxPermissions(WatchSearchInSessionVideoActivity.this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(permission -> {
            // Saving starts only once storage write permission is granted. Both denial paths show
            // the same toast.
            if (permission.granted) {
                downloadVideo(chattingImage.getFileUrl());
            } else if (permission.shouldShowRequestPermissionRationale) {
                CommonUtilKt.showToast("权限被禁止，无法保存视频");
            } else {
                CommonUtilKt.showToast("权限被禁止，无法保存视频");
            }
        }));
        actionMap.put(getString(R.string.message_forwarding), view -> forwardVideoMessage());
        DialogUtils.INSTANCE.showCommonBottomDialog(this, actionMap);

    }

    private void forwardVideoMessage() {

        // Looks the message up locally and then on the server. A null result means it was revoked,
        // so it cannot be forwarded.
        MessageHelper.queryOneMessageFromLocalAndServer(chattingImage.getIdClient(),
                sessionId, SessionTypeEnum.typeOfValue(sessionType),
                chattingImage.getSessionTime(), message -> {
                    if (message != null) {
                        ForwardBottomDialog.forward(this, message);
                    } else {
                        ToastUtils.showToast(NimUIKit.getContext().getString(R.string.this_message_has_been_revoke));
                    }
                });
    }

    @Subscribe
    public void onAVCallEnd(AVCallEndEvent event) {
        if (mediaPlayer == null) {
            return;
        }
        // Restores full volume once a call ends. A call event before the player exists is ignored.
        mediaPlayer.setVolume(1, 1);
    }

    @Subscribe
    public void onAVCallReceive(AVCallReceiveEvent event) {
        if (mediaPlayer == null) {
            return;
        }
        // Mutes playback while a call comes in, without pausing it.
        mediaPlayer.setVolume(0, 0);
    }

}
