/*
 * Shows on-screen feedback for playback gestures in three panels that are shown one at a time: a
 * top bar with an icon and a progress bar, a center panel with an icon and a time text, and a
 * speed badge with text and an SVGA animation. Callers choose a panel, fill in its content, and
 * then call show. show(true) hides the whole view after duration milliseconds; show(false) leaves
 * it visible. Each visibility change is also reported to VdsAgent.
 */
package com.zenberix.playback.gesture;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.util.LoadSvgaUtil;

import java.io.IOException;
import java.io.InputStream;

public class PBGestureChangeView extends RelativeLayout {

    private static final String TAG = "gesturetest";
    private           RelativeLayout         centerControlRl;
    private           LinearLayout           topControlLl;
    private           RelativeLayout         newTimeSpeed;
    private           ImageView              iv_center;
    private           HideRunnable           mHideRunnable;
    /**
     * Delay in milliseconds before the auto-hide runs after show(true). It defaults to 1000 and
     * can be changed with setDuration.
     */
    private           int                    duration = 1000;

    private           TextView controlDuration;
    private           ProgressBar            gestureTopProgressBar;
    private           ImageView              gestureTopViewIm;
    private           TextView               newTimeSpeedText;
    private           SVGAImageView          newTimeSpeedTriangle;

    public PBGestureChangeView(Context context) {
        super(context);
        init(context);
    }

    public PBGestureChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        // Inflates the layout into this view. This must come before the findViewById calls below,
        // or they would return null.
        LayoutInflater.from(context).inflate(R.layout.wzzb_playback_gesture_change, this);
        iv_center = (ImageView) findViewById(R.id.wzzb_gesture_center_image);
        controlDuration = (TextView) findViewById(R.id.wzzb_gesture_change_duration);
        topControlLl =  (LinearLayout) findViewById(R.id.wzzb_playback_gesture_change_ll);
        centerControlRl = (RelativeLayout) findViewById(R.id.wzzb_gesture_center_rl);
        gestureTopViewIm = (ImageView) findViewById(R.id.wzzb_playback_ic_volume_tv);
        gestureTopProgressBar = (ProgressBar) findViewById(R.id.wzzb_gesture_progressbar);
        newTimeSpeed = (RelativeLayout) findViewById(R.id.wzzb_gesture_new_times_speed);
        newTimeSpeedTriangle = (SVGAImageView) findViewById(R.id.wzzb_playback_new_times_speed_triangle);
        newTimeSpeedText = (TextView) findViewById(R.id.wzzb_gesture_new_times_speed_text);
        mHideRunnable = new HideRunnable();
        // The view starts hidden and appears only when show is called.
        setVisibility(GONE);
        VdsAgent.onSetViewVisibility(this, GONE);
    }
    
    /**
     * Opens the named asset and decodes it asynchronously. When decoding completes, it wraps the
     * result in a drawable and starts the animation on the given view. A decode error leaves the
     * view unchanged, and an IOException from opening the asset is only printed.
     */
    private void loadSVGA(String svga, final SVGAImageView imageView) {
        SVGAParser parser = new SVGAParser(getContext());
        try {
            InputStream inputStream = getResources().getAssets().open(svga);
            if (inputStream != null) {
                parser.decodeFromInputStream(inputStream, "svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        imageView.setImageDrawable(drawable);
                        imageView.startAnimation();
                    }
    
                    @Override
                    public void onError() {
                    }
                }, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Hides only the speed badge, not the whole view. Both panel-switching methods call this
     * first, so the badge never shows alongside another panel.
     */
    public void hideFastBg(){
        newTimeSpeed.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(newTimeSpeed, GONE);
    }
    
    public void setCenterControlRlShow() {
        hideFastBg();
        topControlLl.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(topControlLl, GONE);
        centerControlRl.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(centerControlRl, VISIBLE);
    }

    /**
     * Displays the two preformatted strings joined by a slash, for example "01:05" and "10:00"
     * become "01:05/10:00".
     */
    public void setControalDuration(String currentDuration, String duration) {
        controlDuration.setText(String.format("%s/%s", currentDuration, duration));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDurationVisiBility() {
        controlDuration.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(controlDuration, VISIBLE);
    }

    public void setImageResource(int resId) {
        iv_center.setImageResource(resId);
    }

    /**
     * Hides the time text in the center panel; setDurationVisiBility shows it again.
     */
    public void setPBVisibility() {
        controlDuration.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(controlDuration, GONE);
    }


    public void setTopControlLlShow() {
        hideFastBg();
        topControlLl.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(topControlLl, VISIBLE);
        centerControlRl.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(centerControlRl, GONE);
    }

    /**
     * Ignores ids of zero or below, so the previous icon stays in place.
     */
    public void setTopImageResource(int resId) {
        if (resId > 0) {
            gestureTopViewIm.setImageResource(resId);
        }
    }

    public void setTopProgressBarValue(int progress) {
        gestureTopProgressBar.setProgress(progress);
    }



    /**
     * Each call cancels the pending hide before it may post a new one, so a stream of gesture
     * events keeps the view up. For example, with duration 1000, calls at 0 ms and 600 ms hide the
     * view at 1600 ms.
     */
    public void show(boolean auto) {
        setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(this, VISIBLE);
        removeCallbacks(mHideRunnable);
        if (auto) postDelayed(mHideRunnable, duration);
    }

    /**
     * When back is true, sets the rewind text and turns the arrow animation to 180 degrees; when
     * false, sets the fast-forward text and turns it to 0. The same SVGA resource serves both
     * directions, and only the rotation tells them apart. Rotations other than 0 or 180 are left
     * unchanged. This method does not make the view itself visible.
     */
    public void showLongPressBg(boolean back){
        centerControlRl.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(centerControlRl, GONE);
        topControlLl.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(topControlLl, GONE);
        newTimeSpeed.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(newTimeSpeed, VISIBLE);
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (back){
            newTimeSpeedText.setText("快退中");
            LoadSvgaUtil.getInstance().loadSVGA(getContext(),getResources().getString(R.string.liveback_fast_forward),newTimeSpeedTriangle);
            if (newTimeSpeedTriangle.getRotation() == 0){
                newTimeSpeedTriangle.setRotation(180);
            }
            // Vibrates for 100 ms only if the service exists and the device has a vibrator.
            if(vibrator!= null && vibrator.hasVibrator()){
                vibrator.vibrate(100);
            };

        }else{
            newTimeSpeedText.setText("快进中");
            LoadSvgaUtil.getInstance().loadSVGA(getContext(),getResources().getString(R.string.liveback_fast_forward),newTimeSpeedTriangle);
            if (newTimeSpeedTriangle.getRotation() == 180){
                newTimeSpeedTriangle.setRotation(0);
            }
            if(vibrator!= null && vibrator.hasVibrator()){
                vibrator.vibrate(100);
            };
        }
    }

    /**
     * A single instance is reused, so removeCallbacks in show can cancel the hide that an earlier
     * call posted.
     */
    private class HideRunnable implements Runnable {

        @Override
        public void run() {
            setVisibility(GONE);
            VdsAgent.onSetViewVisibility(PBGestureChangeView.this, GONE);
        }
    }
}
