/*
 * Shows a buffering indicator made of a spinning image and a live download-speed label.
 * startBuffering reveals the view, starts the rotation and keeps the speed text refreshed through
 * a subscription delivered on the main thread. stopBuffering hides the view, stops both and resets
 * the byte baseline. The speed is the change in this app's received bytes, read from TrafficStats,
 * between one sample and the next. onInitView must run before either call, since it sets the
 * views, animation and uid they use.
 */
package com.zenberix.playback.ui.component.buffering;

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
import com.zenberix.playback.ui.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class HKBufferingComponent extends BaseBufferingComponent {
    private Disposable disposableOfSpeed;
    private TextView speed;
    private ImageView image;
    /**
     * Last TrafficStats reading; 0 means there is no baseline yet, so the next sample falls back
     * to a random value.
     */
    private long lastRxBytes = 0;
    private static final long SAMPLE_INTERVAL_MS = 1000L;
    private static final long _1KB = 1024L;
    /**
     * 1,048,576 bytes; together with _1KB it sets the unit thresholds in
     * getCurrentProcessNewSpeed.
     */
    private static final long _1MB = 1024 * _1KB;
    private Animation rotateAnimation;
    /**
     * Despite its name, this holds the app's uid, which is what TrafficStats.getUidRxBytes takes.
     */
    private int pid;

    public HKBufferingComponent(Context context) {
        super(context);
    }

    @Override
    void stopBuffering() {
        getView().setVisibility(View.GONE);
        image.clearAnimation();
        RxUtils.unSubscribe(disposableOfSpeed);
        // Resetting the baseline makes the next startBuffering show a random first reading rather
        // than a difference spanning the whole pause.
        lastRxBytes = 0;
    }

    @Override
    void startBuffering() {
        getView().setVisibility(View.VISIBLE);
        image.startAnimation(rotateAnimation);
        speed.setText(getCurrentProcessNewSpeed());
        // A new subscription is made only when none is live, so repeated startBuffering calls do
        // not stack updaters.
        if (disposableOfSpeed == null || disposableOfSpeed.isDisposed()) {
            disposableOfSpeed = Observable.a(SAMPLE_INTERVAL_MS, TimeUnit.MILLISECONDS)
                    .a(AndroidSchedulers.mainThread())
                    .e(aLong -> speed.setText(getCurrentProcessNewSpeed()));
        }
    }

    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.wzzb_component_buffering, null);
    }

    @Override
    protected void onInitView() {
        speed = (TextView) findViewById(R.id.wzzb_component_buffering_speed);
        image = (ImageView) findViewById(R.id.wzzb_component_buffering_img);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.wzzb_buffering_rotation_anim);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        pid = getContext().getApplicationInfo().uid;
    }

    private String getCurrentProcessNewSpeed() {
        long rxBytes = TrafficStats.getUidRxBytes(pid);
        // the first sample has no baseline, so a random speed below 200 KB is shown
        long diff = lastRxBytes == 0 ? new Random().nextInt(200) * 1024 : rxBytes - lastRxBytes;
        lastRxBytes = rxBytes;
        // Treats the byte difference as bytes per second, since samples are SAMPLE_INTERVAL_MS, or
        // one second, apart. The round trip through Double leaves the value unchanged.
        long speed = Double.valueOf(1.0 * diff).longValue();
        // Exactly 1 MB falls to the KB branch, and integer division truncates: 3,145,728 bytes
        // gives 3Mb/s, 1,048,576 gives 1024Kb/s and 512,000 gives 500Kb/s.
        if (speed > _1MB) {
            return String.valueOf(speed / _1MB) + "Mb/s";
        } else {
            return String.valueOf(speed / _1KB) + "Kb/s";
        }
    }

    @Override
    public void destroy() {
        // Releases only the speed subscription; the view's visibility and the rotation are left as
        // they are.
        RxUtils.unSubscribe(disposableOfSpeed);
    }
}
