/*
 * Buffering indicator that shows a spinning image and a download-speed label while playback
 * buffers. startBuffering() makes the view visible, starts the rotation, shows one speed sample at
 * once and then starts a one-second interval that refreshes the label on the main thread;
 * stopBuffering() hides the view, stops the animation and interval, and resets the byte counter.
 * onInitView() must have run before either, since it sets the views, the animation and the uid.
 */
package com.zenberix.playback.buffering;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.TrafficStats;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.android.zenberix_basesdk.util.RxUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.buffering.BaseBufferingComponent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PBBufferingComponent extends BaseBufferingComponent {

    private final static long _1KB = 1024;
    private final static long _1MB = 1024 * 1024;
    private ImageView image;
    private TextView speed;
    private Disposable disposableOfSpeed;
    private final static long SAMPLE_INTERVAL_MS = 1000;

    private Animation rotateAnimation;
    private int pid;

    public PBBufferingComponent(Context context) {
        super(context);
    }

    /**
     * Bytes received by the uid at the previous sample; 0 means there is no sample yet.
     */
    private long lastRxBytes = 0;

    /**
     * Speed is the byte delta between calls, which come about one second apart, so bytes per call
     * stand for bytes per second. Example: a delta of 3,145,728 gives 3 Mb/s and a delta of
     * 512,000 gives 500 Kb/s, with integer division truncating.
     */
    private String getCurrentProcessNewSpeed() {
        long nowBytes = TrafficStats.getUidRxBytes(pid);

        long new_data;
        if (lastRxBytes == 0) {
            // No previous sample yet: show a random placeholder value
            new_data = new Random().nextInt(200) * _1KB;
        } else {
            new_data = nowBytes - lastRxBytes;
        }
        lastRxBytes = nowBytes;
        long speedBps = Double.valueOf(new_data * 1.0).longValue();

        if (speedBps > _1MB) {
            return (speedBps / _1MB) + "Mb/s";
        } else {
            return (speedBps / _1KB) + "Kb/s";
        }
    }

    @Override
    public void destroy() {
        RxUtils.unSubscribe(disposableOfSpeed);
    }

    @Override
    @SuppressLint("InflateParams")
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.wzzb_component_buffering, null);
    }

    @Override
    protected void onInitView() {
        speed = (TextView) findViewById(R.id.wzzb_component_buffering_speed);
        image = (ImageView) findViewById(R.id.wzzb_component_buffering_img);

        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.wzzb_buffering_rotation_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        // The application uid is what getUidRxBytes is queried with on each sample.
        pid = getContext().getApplicationInfo().uid;
    }

    @Override
    protected void startBuffering() {
        View view = getView();
        view.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        image.startAnimation(rotateAnimation);
        speed.setText(getCurrentProcessNewSpeed());

        // Skips creating a second timer when startBuffering() is called again while one is already
        // running.
        if (disposableOfSpeed == null || disposableOfSpeed.isDisposed()) {
            disposableOfSpeed = Observable
                    .interval(SAMPLE_INTERVAL_MS, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> speed.setText(getCurrentProcessNewSpeed()));
        }
    }

    @Override
    protected void stopBuffering() {
        View view = getView();
        view.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(view, View.GONE);
        image.clearAnimation();

        RxUtils.unSubscribe(disposableOfSpeed);
        // Resetting makes the first sample of the next buffering session take the
        // no-previous-sample branch.
        lastRxBytes = 0;
    }
}
