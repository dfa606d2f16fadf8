/*
 * Drives the press-and-hold voice message control of a chat session. A touch listener on the
 * record area starts an AudioRecorder on press and ends it on release, and sliding out of the
 * voice layout switches to the cancel hint. The recorder reports back through the
 * IAudioRecordCallback methods; on success the file becomes an audio message, is sent through the
 * container's proxy, and a short send sound plays. A CountDownTimer mirrors the maximum record
 * time and ends the recording when it runs out, while a single background thread polls the
 * recorder's amplitude every 100 ms through a Handler to drive the volume line view. The flags
 * started, cancelled, touched and interrupted are shared between touch handling and the callbacks,
 * and initViews must run before any touch because it binds every view and installs the listener.
 */
package com.netease.nim.uikit.business.session.module.input;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.VibratorUtil;
import com.ixtavan.ei.library.widget.waveview.VoiceLineView;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InputVoicePanel implements IAudioRecordCallback {

    private Container container;
    protected Handler uiHandler;

    protected AudioRecorder audioMessageHelper;

    protected View audioAnimLayout;

    protected View audioCancelLayout;

    private boolean started = false;

    private boolean cancelled = false;

    private boolean touched = false;

    private boolean interrupted = false;

    /**
     * The option is in seconds and is turned into milliseconds for the CountDownTimer, e.g. 60
     * becomes 60000.
     */
    private final int audioRecordMaxTime = NimUIKitImpl.getOptions().audioRecordMaxTime * 1000;

    private TextView time;

    private TextView timerTip;

    private LinearLayout timerTipContainer;

    /**
     * Counts down the whole allowed recording time with one tick per second; it is started on
     * press and cancelled on release or when a recording ends.
     */
    private final CountDownTimer mCountDownTimer =
            new CountDownTimer(audioRecordMaxTime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left by integer division, e.g. 9500 ms left shows "9".
                    time.setText(millisUntilFinished / 1000 + "");
                    Log.d("TAG", time.getText().toString());
                    // Below 11000 ms, which is from the tick showing 10, the countdown layout
                    // becomes visible, unless the cancel state is active.
                    if (millisUntilFinished < 11 * 1000) {
                        if (!cancelled) {
                            audioAnimLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                //录音总时间到结束录音
                @Override
                public void onFinish() {
                    audioAnimLayout.setVisibility(View.GONE);
                    // Passing false completes the recording rather than discarding it.
                    onEndAudioRecord(false);
                }
            };

    private ImageView imgVoice,imgVoiceBgPressed,imgVoicePressed,imgVoiceCancel, imgVoiceMark;

    private TextView tvHint;

    private VoiceLineView voiceGifImageView ;

    private LinearLayout llVoice;

    private RelativeLayout voiceRecordLayout;

    /**
     * Single worker that runs the amplitude polling loop started by showVoiceGif; onDestroy shuts
     * it down.
     */
    private Executor voiceExecutor = Executors.newSingleThreadExecutor();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (audioMessageHelper == null) {
                return;
            }
            int maxAmplitude = audioMessageHelper.getCurrentRecordMaxAmplitude();
            // Converts peak amplitude to decibels relative to 100: amplitude 10000 gives ratio 100
            // and 20·log10(100) = 40 dB. Ratios at or below 1 leave db at 0, so the value never
            // goes negative.
            double ratio = (double) maxAmplitude / 100.0;
            Blog.d("ratio:" + ratio);
            double db = 0;// 分贝
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
            }
            voiceGifImageView.setVolume((int) db);
        }
    };

    /**
     * Loop condition for the polling thread; hideVoiceGif and onDestroy clear it, and showVoiceGif
     * sets it again.
     */
    private boolean isAlive = true;
    private MediaPlayer mSuffixPlayer;
    /**
     * Gates the send sound played by voiceSendMusic.
     */
    private boolean mSuffix = true;
    /**
     * Built once on the first refused touch and reused afterwards, so repeated touches during a
     * call show the same dialog instead of creating new ones.
     */
    private Dialog avCallingDialog;

    public InputVoicePanel(Container container) {
        this.container = container;
        this.uiHandler = new Handler();
    }

    /**
     * Must be given the inflated input view before any touch; every view field stays null until
     * then, and the touch listener is installed as the last step.
     */
    public void initViews(View view) {
        audioAnimLayout = view.findViewById(R.id.layoutPlayAudio);
        audioCancelLayout =
                view.findViewById(R.id.layoutAudioCancel);
        time = (TextView) view.findViewById(R.id.timer);
        timerTip = (TextView) view.findViewById(R.id.timer_tip);
        timerTipContainer = (LinearLayout) view.findViewById(R.id.timer_tip_container);
        //voiceLayout
        llVoice = (LinearLayout) view.findViewById(R.id.voiceLayout);
        voiceRecordLayout = (RelativeLayout) view.findViewById(R.id.voiceRl);
        voiceGifImageView = (VoiceLineView) view.findViewById(R.id.voiceGifImageView);
        tvHint = (TextView) view.findViewById(R.id.hintTv);
        imgVoiceBgPressed = (ImageView) view.findViewById(R.id.imgVoiceBgPressed);
        imgVoiceCancel = (ImageView) view.findViewById(R.id.imgVoiceBgCancel);
        imgVoicePressed = (ImageView) view.findViewById(R.id.imgVoicePressed);
        imgVoiceMark = (ImageView) view.findViewById(R.id.mark);
        imgVoice = (ImageView) view.findViewById(R.id.imgVoice);
        initAudioRecordButton();
    }

    // 获取录音权限
    @SuppressLint("CheckResult")
    private void getVoicePermission() {
        try{
            new RxPermissions(container.activity)
                    .requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO)
                    .subscribe(permission -> {
                        if (!permission.granted) {
                            CommonUtilKt.showToast("请在“设置→应用→灵犀→权限”中开启“麦克风”权限");
                        }
                    });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void initAudioRecordButton() {
        voiceRecordLayout.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                // Runs on every touch event, including each move.
                getVoicePermission();
                Blog.i("InputPanel", "Action:" + event.getAction());
                //如果在音视频通话，就拦截不允许点击
                if (WzzbVideoMeetingSDK.Companion.isInSession()) {
                    if (avCallingDialog == null) {
                        avCallingDialog = DialogUtils.INSTANCE.createAlertDialog(container.activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }, container.activity.getString(R.string.common_in_av_calling), true, container.activity.getString(R.string.ok));
                    }

                    if (avCallingDialog != null && avCallingDialog.isShowing() == false) {
                        avCallingDialog.show();
                    }

                    // Returning false leaves the event to the view's own handling, which also
                    // drives the long-click listener below.
                    return false;
                }
                //按下
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    VibratorUtil.Companion.shortVibrator(container.activity);
                    MessageAudioControl.getInstance(container.activity).stopAudio(); // 停止语音播放
                    downX = x;
                    downY = y;
                    touched = true;
                    // The recorder is created on the first press and reused for every later one.
                    initAudioRecord();
                    onStartAudioRecord();
                    voicePressed(true);
                    tvHint.setText(R.string.message_audio_click);
                    mCountDownTimer.start();
                    showVoiceGif();
                }
                //抬起或者取消
                else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_UP) {
                    touched = false;
                    // If onPause already ended the recording, release does not end it a second
                    // time; the UI is still reset below.
                    if (!interrupted) {
                        // Passing true discards the recording when the release point is outside
                        // the area tested by isCancelled.
                        onEndAudioRecord(isCancelled(v, event));
                    }
                    voicePressed(false);
                    tvHint.setText(R.string.message_audio_press);
                    audioCancelLayout.setVisibility(View.GONE);
                    imgVoiceCancel.setVisibility(View.GONE);
                    mCountDownTimer.cancel();
                    audioAnimLayout.setVisibility(View.GONE);
                    hideVoiceGif();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    Log.e("TAG", "IN=" + isInViewArea(llVoice, x, y));
                    // Compares the point with llVoice's visible rect. Outside it shows the cancel
                    // hint and layouts; moving back inside restores the hint and clears cancelled.
                    if (!isInViewArea(llVoice, x, y)) {
                        touched = true;
                        // cancelAudioRecord changes only the cancelled flag, and only once the
                        // recorder has reported its start.
                        cancelAudioRecord(isCancelled(v, event));
                        voicePressed(true);
                        tvHint.setText(R.string.message_audio_cancel);
                        audioCancelLayout.setVisibility(View.VISIBLE);
                        imgVoiceCancel.setVisibility(View.VISIBLE);
                        audioAnimLayout.setVisibility(View.GONE);
                    } else {
                        tvHint.setText(R.string.message_audio_long_click);
                        audioCancelLayout.setVisibility(View.GONE);
                        imgVoiceCancel.setVisibility(View.GONE);
                        cancelled = false;
                    }
                }
                return false;
            }
        });
        // 长按事件监听
        voiceRecordLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tvHint.setText(R.string.message_audio_long_click);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * 检测坐标点是否在自定义组件内
     */
    private boolean isInViewArea(View mView, float x, float y) {
        Rect mRect = new Rect();
        mView.getLocalVisibleRect(mRect);
        return (x > mRect.left) && (x < mRect.right) && (y > mRect.top) && (y < mRect.bottom);
    }

    private void initAudioRecord() {
        if (audioMessageHelper == null) {
            UIKitOptions options = NimUIKitImpl.getOptions();
            // 录音
            audioMessageHelper =
                    new AudioRecorder(container.activity, options.audioRecordType,
                            options.audioRecordMaxTime, this);
        }
    }

    /***
     * 录音state
     */
    public boolean isRecording() {
        // Returns false before the first press, because the recorder is created lazily.
        return audioMessageHelper != null && audioMessageHelper.isRecording();
    }

    /**
     * Ends with false, so what was recorded so far is completed. Setting interrupted first stops
     * the coming ACTION_UP or ACTION_CANCEL from ending it again and stops onRecordSuccess from
     * starting a new recording.
     */
    public void onPause() {
        if (audioMessageHelper != null) {
            interrupted = true;
            onEndAudioRecord(false);
        }
    }

    /**
     * After shutdown the executor accepts no new tasks, so showVoiceGif must not run again on this
     * panel.
     */
    public void onDestroy() {
        if (audioMessageHelper != null) {
            audioMessageHelper.destroyAudioRecorder();
        }
        //结束音量刷新线程的循环
        isAlive = false;
        ((ExecutorService) voiceExecutor).shutdown();
    }

    /**
     * 是否取消录音
     */
    private static boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()
                || event.getRawY() < location[1] - 40) {
            return true;
        }

        return false;
    }

    /**
     * 取消录音
     */
    private void cancelAudioRecord(boolean cancel) {
        if (!started) {
            return;
        }

        // no change
        if (cancelled == cancel) {
            return;
        }

        cancelled = cancel;
    }


    /**
     * 音频开始
     */
    private void onStartAudioRecord() {
        // Keeps the screen on while recording; onEndAudioRecord clears the flag.
        container.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Relies on initAudioRecord having created the recorder first.
        audioMessageHelper.startRecord();
        cancelled = false;
        interrupted = false;
    }

    /***
     * 音频结束
     * @param cancel
     * 取消
     */
    private void onEndAudioRecord(boolean cancel) {
        Log.i("InputPanel", "onEndAudioRecord:" + cancel);
        mCountDownTimer.cancel();
        started = false;
        container.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (audioMessageHelper != null) {
            audioMessageHelper.completeRecord(cancel);
        }
    }

    @Override
    public void onRecordReady() {
    }

    /**
     * Posted one second after a failure to restore the timer tip and hide the failure layout;
     * exceptions from these view updates are caught.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                timerTip.setText(R.string.recording_cancel);
                time.setVisibility(View.VISIBLE);
                imgVoiceMark.setVisibility(View.GONE);
                audioAnimLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // started gates cancelAudioRecord and the failure UI in onRecordFail.
        started = true;
        if (!touched) {
        }
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        Log.i("InputPanel", "audioFile:" + audioFile.getPath() + ";audioLength:" + audioLength + ";audioFileLength:" + audioFile.length());
        IMMessage audioMessage =
                MessageBuilder.createAudioMessage(container.account, container.sessionType, audioFile,
                        audioLength);
        // Keeps the file's absolute path in the message extension alongside the sent audio.
        MessageHelper.saveLocalPathToExtension(audioMessage, audioFile.getAbsolutePath());

        container.proxy.sendMessageAndAddToPanel(audioMessage);
        voiceSendMusic();
        // If the finger is still down and the panel was not paused, a new recording and countdown
        // start at once, e.g. when the timer ended a recording while the user kept holding.
        if (touched && !interrupted) {
            mCountDownTimer.start();
            onStartAudioRecord();
        }
    }

    private void voiceSendMusic() {
        if (mSuffix) {
            // A new player is created for each send. Its completion listener releases it and
            // clears the field only if the field still points to that player, so a newer player is
            // not dropped.
            mSuffixPlayer = MediaPlayer.create(container.activity, R.raw.voice_message_send_finished);
            mSuffixPlayer.setLooping(false);
            mSuffixPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mSuffixPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    if (mSuffixPlayer == mp) {
                        mSuffixPlayer = null;
                    }
                }
            });
            mSuffixPlayer.start();
        }
    }


    @Override
    public void onRecordFail() {
        // The failure UI is shown only after the recorder has started; the posted runnable reverts
        // it one second later.
        if (started) {
            audioAnimLayout.setVisibility(View.VISIBLE);
            time.setVisibility(View.GONE);
            imgVoiceMark.setVisibility(View.VISIBLE);
            tvHint.setText(R.string.message_audio_click);
            timerTip.setText(R.string.recording_tips);
            uiHandler.postDelayed(runnable, 1000);
        }
    }

    @Override
    public void onRecordCancel() {
    }

    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        Dialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(container.activity, "",
                container.activity.getString(R.string.recording_max_time), false,
                new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {
                    }

                    @Override
                    public void doOkAction() {
                        audioMessageHelper.handleEndRecord(true, maxTime);
                    }
                });
        dialog.show();
    }

    /**
     * The loop posts a message every 100 ms, and each message refreshes the volume once. Because
     * the executor has one thread, a new loop waits behind any earlier loop that is still running.
     */
    private void showVoiceGif() {
        voiceGifImageView.setVisibility(View.VISIBLE);
        isAlive = true;
        voiceExecutor.execute(() -> {
            while (isAlive) {
                handler.sendEmptyMessage(0);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void hideVoiceGif() {
        voiceGifImageView.setVisibility(View.GONE);
        // The polling loop exits after its current sleep, once it sees the cleared flag.
        isAlive = false;
    }

    /**
     * 按压后的图片未按压状态
     */
    private void voicePressed(boolean isPressed) {
        if (isPressed) {
            imgVoiceBgPressed.setVisibility(View.VISIBLE);
            imgVoicePressed.setVisibility(View.VISIBLE);
            imgVoice.setVisibility(View.GONE);
        } else {
            imgVoiceBgPressed.setVisibility(View.GONE);
            imgVoicePressed.setVisibility(View.GONE);
            imgVoice.setVisibility(View.VISIBLE);
        }
    }
}
