/*
 * Connects the base gesture hooks to PBGestureChangeView and to playback requests. Brightness and
 * volume changes fill the top bar with a percentage. A horizontal slide fills the center panel
 * with a direction icon and the time. A long press shows the speed badge and then either sets 2x
 * speed or starts a timer that seeks backwards once per second. scrollUpEvent ends the long press,
 * restoring the speed and stopping the timer through the shared isSpeed and subscriptionLongPress
 * fields. onInitView must run before any event, because each handler uses the view it looks up.
 */
package com.zenberix.playback.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.zenberix.playback.controller.PBControllerComponent;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.gesture.GestureComponent;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.util.VideoUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class PBGestureComponent extends GestureComponent {

    /**
     * Assigned in onInitView; every event handler dereferences it.
     */
    private PBGestureChangeView hkGestureChangeView;
    /**
     * True from a long press until scrollUpEvent restores the playback rate.
     */
    private boolean             isSpeed;
    /**
     * Handle for the rewind timer. It is disposed on finger lift, on completion or on error.
     */
    private Disposable                 subscriptionLongPress;


    public PBGestureComponent(Context context) {
        super(context);
    }

    @Override
    public void longPressEvent(boolean showFlag) {
        // 长按处理
        isSpeed = true;
        // showFlag is passed as the back flag. show(false) keeps the overlay up for the whole
        // press without an auto-hide.
        hkGestureChangeView.showLongPressBg(showFlag);
        hkGestureChangeView.show(false);
        // When showFlag is false the press means fast-forward, so the rate is set to 2.0;
        // otherwise the press means rewind.
        if (!showFlag){
            // 快进
            requestRate(BundlePool.obtain(2.0f));
            PBActionStatistics.getInstance().onClickReport(getContext(), "4516517681195008");
        }else{
            // 快退
            PBActionStatistics.getInstance().onClickReport(getContext(), "4516519278372864");
            // The interval first fires after 1000 ms and then every 1000 ms, and each tick is
            // delivered on the main thread.
            Observable.interval(1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onComplete() {
                            if (subscriptionLongPress != null && !subscriptionLongPress.isDisposed()) {
                                subscriptionLongPress.dispose();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (subscriptionLongPress != null && !subscriptionLongPress.isDisposed()) {
                                subscriptionLongPress.dispose();
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored so that scrollUpEvent can stop the loop when the finger
                            // lifts.
                            subscriptionLongPress = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // Seeks 2 back from mCurrentPosition and clamps at 0. For example,
                            // position 5 seeks to 3, and position 2 seeks to 0 because 2 minus 2
                            // is not above 0.
                            if (mCurrentPosition - 2 > 0){
                                requestSeek(BundlePool.obtain(mCurrentPosition - 2));
                           }else{
                                requestSeek(BundlePool.obtain(0));
                            }
                        }
                    });
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        hkGestureChangeView = (PBGestureChangeView) findViewById(R.id.layout_liveback_bottom_gt_control_gesture_show);
    }

    @Override
    protected void scrollUpEvent() {
        super.scrollUpEvent();
        hkGestureChangeView.hideFastBg();
        if (isSpeed){
            // Restores the speed stored in the static per-course map for the current courseNumber;
            // with no map entry or no custom info, it falls back to 1x. This runs only after a
            // long press, so ending an ordinary scroll does not reset the rate.
            if (PBControllerComponent.videoSpeedCourseNumber != null && PBControllerComponent.videoSpeedCourseNumber.size() > 0 && statusGetter.getCustomInfo() != null && PBControllerComponent.videoSpeedCourseNumber.containsKey(statusGetter.getCustomInfo().courseNumber)){
                requestRate(BundlePool.obtain((float) PBControllerComponent.videoSpeedCourseNumber.get(statusGetter.getCustomInfo().courseNumber)));
            }else{
                requestRate(BundlePool.obtain(1f));
            }
            isSpeed = false;
        }
        // Stops the rewind loop whether or not isSpeed was set.
        if (subscriptionLongPress != null && !subscriptionLongPress.isDisposed()) {
            subscriptionLongPress.dispose();
        }
    }

    @Override
    protected void setBrightnessEventView(float height) {
        hkGestureChangeView.setTopControlLlShow();
        // The fraction is scaled to a percentage and truncated, for example 0.456 becomes 45.
        hkGestureChangeView.setTopProgressBarValue((int) (height * 100));
        hkGestureChangeView.setTopImageResource(R.drawable.wzzb_gesture_ic_brightness);
        hkGestureChangeView.show(true);
    }

    @Override
    protected void setVolumeEventView(int maxVolume, int streamVolume) {
        hkGestureChangeView.setTopControlLlShow();
        // Computes the percentage as 100 divided by the maximum, times the current volume. For
        // example, maximum 10 and current 4 gives 10 times 4, which is 40.
        hkGestureChangeView.setTopProgressBarValue((int) ((100 / Float.parseFloat(String.valueOf(maxVolume))) * streamVolume));
        hkGestureChangeView.setTopImageResource(R.drawable.wzzb_gesture_ic_volume);
        hkGestureChangeView.show(true);
    }

    @Override
    protected void slideProgressEvent(MotionEvent e1, MotionEvent e2, float height, float scrollSeek) {

        super.slideProgressEvent(e1, e2, height, scrollSeek);

        hkGestureChangeView.setDurationVisiBility();

        // The sign of the horizontal distance from the gesture start picks the arrow; a distance
        // of zero counts as left.
        float endX = e2.getX() - e1.getX();
        // 判断向前还是向后
        if (endX > 0) {
            hkGestureChangeView.setImageResource(R.drawable.wzzb_gesture_ic_control_slide_progress_right);
        } else {
            hkGestureChangeView.setImageResource(R.drawable.wzzb_gesture_ic_control_slide_progress_left);
        }

        hkGestureChangeView.show(true);
        hkGestureChangeView.setCenterControlRlShow();
        // The current time's format call gets a flag that is true once mDuration reaches 3600,
        // while the total uses the one-argument form.
        hkGestureChangeView.setControalDuration(VideoUtils.formatDuration(currentDuration, mDuration >= 3600), VideoUtils.formatDuration(mDuration));

    }
}
