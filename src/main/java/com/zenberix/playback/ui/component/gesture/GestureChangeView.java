/*
 * Overlay that gives feedback for player gestures: a centre panel with an icon and either a seek
 * bar or a position/total text, a top panel with an icon and a progress bar, and a fast-forward or
 * rewind banner with an SVGA animation. Callers pick one panel with setTopControlLlShow,
 * setCenterControlRlShow or showLongPressBg, each of which hides the other panels, and then fill
 * it with the setters. show makes the whole view visible and can schedule a HideRunnable that sets
 * it back to GONE after duration milliseconds. The view starts out GONE.
 */
package com.zenberix.playback.ui.component.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.util.LoadSvgaUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 类型切换view
 */
public class GestureChangeView extends RelativeLayout {

    private static final String TAG = "gesturetest";
    private ImageView iv_center;
    private TextView controlDuration;
    private WSeekBar pb;
    /**
     * Delay in milliseconds before an auto-hiding show sets the view to GONE, so 1000 means one
     * second. setDuration changes it only for later show calls, because a hide already posted
     * keeps its delay.
     */
    private int duration = 1000;
    private RelativeLayout fastForwardGestureBg;
    private RelativeLayout rewindGestureBg;
    private RelativeLayout centerControlRl;
    private LinearLayout topControlLl;
    private ImageView gestureTopViewIm;
    private ProgressBar gestureTopProgressBar;

    /**
     * A single instance is reused for every show call, so removeCallbacks can find and cancel the
     * hide that was posted earlier.
     */
    private HideRunnable mHideRunnable;
    private RelativeLayout newTimeSpeed;

    private SVGAImageView newTimeSpeedTriangle;

    private TextView newTimeSpeedText;

    public GestureChangeView(Context context) {
        super(context);
        init(context);
    }

    public GestureChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wzzb_playback_gesture_change, this);
        iv_center = findViewById(R.id.wzzb_gesture_center_image);
        controlDuration = findViewById(R.id.wzzb_gesture_change_duration);
        pb = findViewById(R.id.wzzb_gesture_change_pb);
        topControlLl = findViewById(R.id.wzzb_playback_gesture_change_ll);
        centerControlRl = findViewById(R.id.wzzb_gesture_center_rl);
        gestureTopViewIm = findViewById(R.id.wzzb_playback_ic_volume_tv);
        gestureTopProgressBar = findViewById(R.id.wzzb_gesture_progressbar);
        rewindGestureBg = findViewById(R.id.wzzb_playback_gesture_rewind_rl);
        fastForwardGestureBg = findViewById(R.id.wzzb_play_back_gesture_fast_forward_rl);
        newTimeSpeed = findViewById(R.id.wzzb_gesture_new_times_speed);
        newTimeSpeedTriangle = findViewById(R.id.wzzb_playback_new_times_speed_triangle);
        newTimeSpeedText = findViewById(R.id.wzzb_gesture_new_times_speed_text);
        mHideRunnable = new HideRunnable();
        // The view starts hidden, so nothing appears until show is called.
        setVisibility(GONE);
    }

    public void show(boolean autoHide) {
        setVisibility(VISIBLE);
        // The pending hide is dropped first so each call restarts the countdown. For example,
        // show(true) at 0 ms and again at 600 ms hides at 1600 ms rather than 1000 ms, and
        // show(false) leaves the view visible with no hide scheduled.
        removeCallbacks(mHideRunnable);
        if (autoHide) {
            postDelayed(mHideRunnable, duration);
        }
    }

    private class HideRunnable implements Runnable {

        @Override
        public void run() {
            setVisibility(GONE);
        }
    }

    /**
     * Shows the seek bar and hides the time text, while setDurationVisiBility does the reverse, so
     * after either call exactly one of the two is visible.
     */
    public void setPBVisibility() {
        pb.setVisibility(VISIBLE);
        controlDuration.setVisibility(GONE);
    }

    public void setDurationVisiBility() {
        pb.setVisibility(GONE);
        controlDuration.setVisibility(VISIBLE);
    }

    public void setProgress(int progress) {
        pb.setProgress(progress);
    }

    public void setControalDuration(String currentPosition, String duration) {
        // Joins the two strings with a slash, so 01:20 and 10:00 give 01:20/10:00. The text is
        // visible only after setDurationVisiBility.
        controlDuration.setText(String.format("%s/%s", currentPosition, duration));
    }

    public void setDuration(int i) {
        duration = i;
    }

    public void setImageResource(int id) {
        iv_center.setImageResource(id);
    }

    public void setTopControlLlShow() {
        hideFastBg();
        topControlLl.setVisibility(VISIBLE);
        centerControlRl.setVisibility(GONE);
    }

    public void setCenterControlRlShow() {
        hideFastBg();
        topControlLl.setVisibility(GONE);
        centerControlRl.setVisibility(VISIBLE);
    }

    public void setTopImageResource(int topImageResource) {
        // Ids of zero or below are ignored, which leaves the previous top icon in place.
        if (topImageResource > 0) {
            gestureTopViewIm.setImageResource(topImageResource);
        }

    }

    public void setTopProgressBarValue(int value) {
        gestureTopProgressBar.setProgress(value);
    }

    /**
     * 显示长按住的时候切换速度背景
     */
    public void showLongPressBg(boolean direction) {
        centerControlRl.setVisibility(GONE);
        topControlLl.setVisibility(GONE);
        newTimeSpeed.setVisibility(VISIBLE);
        // true selects the rewind label with a flipped animation, and false selects the
        // fast-forward label with the unflipped one.
        if (direction) {
            newTimeSpeedText.setText("快退中");
            // Both branches load the same SVGA asset, named by the string resource, into the
            // triangle view.
            LoadSvgaUtil.getInstance().loadSVGA(getContext(), getResources().getString(R.string.liveback_fast_forward), newTimeSpeedTriangle);
            // 快退复用快进动画，把图片转反
            if (newTimeSpeedTriangle.getRotation() == 0) {
                newTimeSpeedTriangle.setRotation(180);
            }

        } else {
            newTimeSpeedText.setText("快进中");

            LoadSvgaUtil.getInstance().loadSVGA(getContext(), getResources().getString(R.string.liveback_fast_forward), newTimeSpeedTriangle);

            // The triangle view keeps its rotation between calls, so a forward call that follows a
            // rewind must turn it back from 180 to 0.
            if (newTimeSpeedTriangle.getRotation() == 180) {
                newTimeSpeedTriangle.setRotation(0);
            }

        }
    }

    /**
     * 隐藏掉快进快退的背景
     */
    public void hideFastBg() {
        // Hides both fixed rewind and fast-forward backgrounds and the long-press banner. The
        // panel switchers call this first so that only one kind of feedback is on screen.
        rewindGestureBg.setVisibility(GONE);
        fastForwardGestureBg.setVisibility(GONE);
        newTimeSpeed.setVisibility(GONE);
    }

    /**
     * Decodes an SVGA file from the app assets and, once parsing completes, sets it on the given
     * view wrapped in an SVGADrawable. Parse errors are ignored, and an IOException from opening
     * the asset is only printed.
     */
    private void loadSVGA(String assertName,
                          final SVGAImageView imageView) {
        SVGAParser parser = new SVGAParser(getContext());

        try {
            InputStream is = getResources().getAssets().open(assertName);

            if (is != null) {
                parser.decodeFromInputStream(is, "svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        imageView.setImageDrawable(drawable);
                        imageView.a();
                    }


                    @Override
                    public void onError() {

                    }
                }, true);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
