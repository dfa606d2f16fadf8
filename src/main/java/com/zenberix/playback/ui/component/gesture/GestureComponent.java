/*
 * Maps touch gestures from VideoGestureControlView to player actions. Vertical drags change the
 * music-stream volume or the window brightness, horizontal drags compute a seek target, a double
 * tap toggles play and pause, and a single tap is forwarded as a component event. onDown snapshots
 * the starting volume, brightness and position, so each drag is measured against that snapshot
 * rather than accumulated. A seek is issued only when scrollUp reports that the gesture ended. A
 * lock flag set by CUSTOM_CODE_REQUEST_LOCK_SCREEN blocks every gesture except single click.
 * Subclasses draw the volume and brightness feedback.
 */
package com.zenberix.playback.ui.component.gesture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_basesdk.util.VideoGestureControlView;
import com.zenberix.playback.controller.PBControllerComponent;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.util.BrightnessHelper;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

/**
 * 手势行为
 */
public abstract class GestureComponent extends BaseComponent implements VideoGestureControlView.VideoGestureControlListener, GestureComponentContract.View {

    /**
     * This flag is true from the first horizontal drag until scrollUp issues the seek.
     */
    private boolean isChangeProgress = false;
    private boolean isVolumeCurrent = false;
    private boolean isBrightnessCurrent = false;

    private AudioManager audioManager;
    protected int currentDuration = 0;
    /**
     * A value of -1 means the window follows the system brightness, in which case onDown reads the
     * system value instead.
     */
    private float brightness = -1f;

    private int oldVolume = 0;
    private int oldProgress = 0;

    /**
     * mDuration and mCurrentPosition come from the player's progress event, in whatever unit the
     * player reports.
     */
    protected int mDuration = 0;
    protected int mCurrentPosition = 0;

    private BrightnessHelper brightnessHelper;
    private WindowManager.LayoutParams mLayoutParams;
    private Window window;
    private Context context;

    private VideoGestureControlView videoGestureControlView;
    private GestureComponentContract.Presenter present;
    private int maxVolume;
    /**
     * This flag is toggled by the lock-screen event. singleClick does not check it, so taps still
     * reach the component event bus while locked.
     */
    private boolean isLocked = false;


    public GestureComponent(Context context) {
        super(context);
        this.context = context;
        initGestureControlData();
    }

    private void initGestureControlData() {
        videoGestureControlView.setVideoGestureControlListener(this);
        // The context must be an Activity. The window's attribute object is kept here and changed
        // in place by brightness drags.
        Activity activity = (Activity) context;
        window = activity.getWindow();
        mLayoutParams = window.getAttributes();
        brightnessHelper = new BrightnessHelper(activity);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // maxVolume is read only once here, while the starting volume is refreshed on each onDown.
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void scrollUp() {
        if (isLocked) {
            return;
        }
        scrollUpEvent();
    }

    protected void scrollUpEvent() {
        // Seeks to the clamped target from the last slide and reports it together with the
        // position taken at onDown. The target is then adopted as the current position, so the
        // next drag starts from there even before the next progress event arrives.
        if (isChangeProgress) {
            PBActionStatistics.getInstance().touchToSeekReport(oldProgress, currentDuration);
            PBActionStatistics.getInstance().onClickReport(getContext(), "6510656877848576");
            requestSeek(BundlePool.obtain(currentDuration));
            mCurrentPosition = currentDuration;
            isChangeProgress = false;
        }

        if (isVolumeCurrent) {
            isVolumeCurrent = false;
        }

        isBrightnessCurrent = false;

    }

    @Override
    public void singleClick(MotionEvent e) {
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_GESTURE_SINGLE_CLICK, null);
    }

    @Override
    public void changeVolume(MotionEvent firstMotionEvent, MotionEvent secondMotionEvent, float distanceX, float distanceY) {
        if (isLocked) {
            return;
        }
        changeVolumeEvent(firstMotionEvent, secondMotionEvent, distanceX, distanceY);
    }

    private void changeVolumeEvent(MotionEvent firstMotionEvent, MotionEvent secondMotionEvent, float distanceX, float distanceY) {
        // This is the number of pixels per volume step. A 600 px view with maxVolume 15 gives 40,
        // so dragging up 120 px adds 3 to the volume taken at onDown.
        int thirds = videoGestureControlView.getMeasuredHeight() / maxVolume;
        float change = firstMotionEvent.getY() - secondMotionEvent.getY();
        int volume = (int) (change / thirds + oldVolume);

        // Any result under 1, including negative results from dragging down, becomes 0. Any result
        // over the maximum is capped.
        if (volume < 1) {
            volume = 0;
        } else if (volume > maxVolume) {
            volume = maxVolume;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        setVolumeEventView(maxVolume, volume);

        // This is reported on every move event, whereas brightness is reported once per gesture.
        PBActionStatistics.getInstance().onClickReport(getContext(), "4516520658364416");
        isVolumeCurrent = true;
    }

    protected abstract void setVolumeEventView(int maxVolume, int volume);

    @Override
    public void slideProgress(MotionEvent firstMotionEvent, MotionEvent secondMotionEvent, float distanceX, float distanceY) {
        if (isLocked) {
            return;
        }
        slideProgressEvent(firstMotionEvent, secondMotionEvent, distanceX, distanceY);
    }

    protected void slideProgressEvent(MotionEvent firstMotionEvent, MotionEvent secondMotionEvent, float distanceX, float distanceY) {
        isChangeProgress = true;
        float startX = firstMotionEvent.getX();
        float endX = secondMotionEvent.getX();
        float moveLengthX = endX - startX;
        // A drag across the full view width spans at most 90 units of position. On a 1000 px view,
        // dragging right 500 px adds 45 to mCurrentPosition.
        float videoWidth = Float.parseFloat(String.valueOf(videoGestureControlView.getMeasuredWidth()));
        float rate = moveLengthX / videoWidth;
        int targetProgress = (int) (rate * 90) + mCurrentPosition;
        currentDuration = targetProgress;

        // The target is clamped to 0..mDuration. Only currentDuration is used afterwards, not the
        // unclamped targetProgress.
        if (targetProgress < 0) {
            currentDuration = 0;
        } else if (targetProgress > mDuration) {
            currentDuration = mDuration;
        }
    }

    @Override
    public void onLongPress(boolean isDoublePress) {
        if (isLocked) {
            return;
        }
        longPressEvent(isDoublePress);
    }

    protected void longPressEvent(boolean isDoublePress) {

    }

    @Override
    public void onDoubleTap() {
        if (isLocked) {
            return;
        }
        // statusGetter comes from the base component. Pausing also shows a toast, while resuming
        // does not.
        if (statusGetter.isPlaying()) {
            requestPause(BundlePool.obtain());
            UIToastUtil.getInstance().showToast(context, R.string.liveback_video_pause);
        } else {
            requestPlay(BundlePool.obtain());
        }
    }

    @Override
    public void onDown(MotionEvent event) {
        if (isLocked) {
            return;
        }
        // The snapshot is taken at touch down, and later drags add their offsets to these values.
        brightness = mLayoutParams.screenBrightness;
        oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (brightness == -1) {
            // System brightness is read on a 0..255 scale and converted to the 0..1 fraction used
            // by screenBrightness. For example, 128 becomes about 0.5.
            brightness = ((float) brightnessHelper.getBrightness()) / 255;
        }
        oldProgress = mCurrentPosition;
    }

    @Override
    public void changeBrightness(MotionEvent firstMotionEvent, MotionEvent secondMotionEvent, float distanceX, float distanceY) {
        if (isLocked) {
            return;
        }
        changeBrightnessEvent(firstMotionEvent, secondMotionEvent, distanceX, distanceY);
    }

    private void changeBrightnessEvent(MotionEvent mOldMotionEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        float positionY = mOldMotionEvent.getY() - moveEvent.getY();
        // A full-height drag changes brightness by 1.0. Dragging up 300 px on a 600 px view adds
        // 0.5 to the starting value before it is clamped to 0..1.
        float xProgress = positionY / videoGestureControlView.getMeasuredHeight();
        float lpa = brightness + xProgress;

        if (lpa < 0f) {
            lpa = 0f;
        } else if (lpa > 1f) {
            lpa = 1f;
        }
        mLayoutParams.screenBrightness = lpa;
        window.setAttributes(mLayoutParams);

        setBrightnessEventView(lpa);

        // This is reported once per gesture, and scrollUpEvent clears the flag.
        if (!isBrightnessCurrent) {
            PBActionStatistics.getInstance().onClickReport(getContext(), "4516521754650624");
        }
        isBrightnessCurrent = true;
    }

    protected abstract void setBrightnessEventView(float lpa);

    @Override
    public ComponentKey getKey() {
        return ComponentKey.GESTURE_COMPONENT;
    }

    @Override
    protected void initData() {
        // Applies a playback rate saved per course number in the controller's static map, provided
        // the current custom info's course number has an entry.
        if (PBControllerComponent.videoSpeedCourseNumber != null && PBControllerComponent.videoSpeedCourseNumber.size() > 0) {
            if (statusGetter.getCustomInfo() != null && PBControllerComponent.videoSpeedCourseNumber.containsKey(statusGetter.getCustomInfo().courseNumber)) {
                requestRate(BundlePool.obtain(PBControllerComponent.videoSpeedCourseNumber.get(statusGetter.getCustomInfo().courseNumber)));
            }
        }

    }

    @Override
    protected void initPresenter() {
        // The new presenter is not stored here; present is set only through setPresenter.
        new GestureComponentPresenter(this);
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        super.onComponentEvent(eventCode, bundle);

        switch (eventCode) {
            // screen lock state change
            case UIEventKey.CUSTOM_CODE_REQUEST_LOCK_SCREEN:
                // The bundle must be non-null. A missing bool_data key reads as false, which
                // unlocks the gestures.
                isLocked = bundle.getBoolean("bool_data");
                break;
            default:
                break;
        }
    }

    @SuppressLint({"ResourceType", "InflateParams"})
    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_gesture, null, false);
    }

    @Override
    protected void onInitView() {
        videoGestureControlView = findViewById(R.id.wzzb_playback_gesture_view);
    }

    @Override
    protected void onInitListeners() {

    }

    @Override
    protected void onViewMeasuredOver() {

    }

    @Override
    public void setPresenter(GestureComponentContract.Presenter presenter) {
        present = presenter;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);

        switch (eventCode) {
            // playback progress update
            case -99019:
                // The position and duration feed the seek clamp and the starting point of each
                // drag.
                mCurrentPosition = bundle.getInt("int_arg1");
                mDuration = bundle.getInt("int_arg2");
                break;
        }
    }
}
