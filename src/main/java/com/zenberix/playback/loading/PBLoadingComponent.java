/*
 * Shows a full-screen playback loading view: a scaled-down background, an animated GIF, a tip text
 * that changes every few seconds, and a progress bar animated toward each reported step. The tip
 * rotation is an Rx interval tied to the activity lifecycle. The component registers itself as a
 * lifecycle observer when its view is created, starts rotation on resume and disposes it on pause.
 * initPresenter must fill the text table before onInitView or showLoading index it. When the final
 * step's progress animation ends, the component stops rotation, unregisters itself, asks for the
 * controller to be shown and releases itself.
 */
package com.zenberix.playback.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.valravia.android.zenberix_basesdk.util.RxUtils;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.loading.BaseLoadingComponent;
import com.zenberix.playback.ui.event.UIEventKey;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PBLoadingComponent extends BaseLoadingComponent implements LifecycleObserver {

    /**
     * True only on API levels 26 and 27, computed once when the class loads.
     */
    private static final boolean useSVGAAnim;
    //文案改变时间间隔
    private static final int ANIM_CHANGE_INTERVAL_IN_SECOND = 3;

    static {
        int sdkVersion = Build.VERSION.SDK_INT;
        useSVGAAnim = (sdkVersion == 26 || sdkVersion == 27);
    }

    private BitmapDrawable bitmapDrawables;
    private Bitmap bitmaps;
    private ImageView animImage;
    private ProgressBar progressBarWithNumber;
    private String[] animSVGAIds;
    private int[] imageIds;

    private TextView animText;
    private int[] stringIds;

    private Disposable disposableOfAnimChange;
    private Disposable disposableOfAnimChangeItem;
    /**
     * Start offset for the tips, bumped on every showLoading call so each resume begins on a
     * different tip; it is always taken modulo the text count.
     */
    private int initialRandom;
    private int index;
    private SVGAImageView svgaImageView;
    /**
     * Kept so that a new step can cancel an animation that is still running.
     */
    private ObjectAnimator animator;

    public PBLoadingComponent(Context context) {
        super(context);
    }

    /**
     * 获取背景图
     */
    private BitmapDrawable getBitmapDrawables(int imgId, int spec) {
        // RGB_565 stores 2 bytes per pixel, and an inSampleSize of 4 decodes a quarter of each
        // side, e.g. 1080x1920 becomes 270x480, a sixteenth of the pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        options.inSampleSize = spec;
        // The decoded bitmap is also kept in the bitmaps field.
        bitmaps = BitmapFactory.decodeResource(getContext().getResources(), imgId,
                options);
        return new BitmapDrawable(getContext().getResources(), bitmaps);
    }

    /**
     * 开启初始提示语切换及loading动画
     */
    private void showLoading() {
        // Incremented before the null check, so a call made before the views exist still advances
        // the offset.
        initialRandom++;
        // animImage stays null until onInitView runs, so a resume delivered earlier does nothing
        // here; onInitView starts the animation itself if the activity is already resumed.
        if (animImage == null) {
            return;
        }
        Glide.with(getContext()).asGif().load(R.drawable.live_ic_loading_gif).into(animImage);
        // Emits 0, 1, 2 and so on, the first at once and then every 3 seconds; map adds the offset
        // as it is at each tick, and the text is set on the main thread.
        disposableOfAnimChange = Observable.interval(0L, ANIM_CHANGE_INTERVAL_IN_SECOND,
                TimeUnit.SECONDS)
                .map(refresh -> refresh + initialRandom)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refresh -> {
                    // Example: offset 43 and tick 2 give 45 % 7 = 3, so the fourth string shows.
                    int pos = refresh.intValue() % stringIds.length;
                    animText.setText(stringIds[pos]);
                });
    }

    @Override
    public void destroy() {
        // Unregisters first, so no pause or resume callback reaches the component after it is
        // destroyed.
        if (getContext() instanceof ComponentActivity) {
            ((ComponentActivity) getContext()).getLifecycle().removeObserver(this);
        }
        super.destroy();
        RxUtils.unSubscribe(disposableOfAnimChange);
        RxUtils.unSubscribe(disposableOfAnimChangeItem);
        disposableOfAnimChange = null;

    }

    @Override
    protected void dismissLoading() {
        // Stops only the tip rotation; the GIF and the progress bar are left as they are, and
        // showLoading can start a new interval later.
        RxUtils.unSubscribe(disposableOfAnimChange);
        RxUtils.unSubscribe(disposableOfAnimChangeItem);
        disposableOfAnimChange = null;
    }

    @Override
    protected void initPresenter() {
        // Start tip in 0..99, which onInitView reduces modulo the text count.
        initialRandom = new Random().nextInt(100);
        animSVGAIds = new String[]{
                "wzzb_loading_singing.svga",
                "wzzb_loading_drawing.svga",
                "wzzb_loading_skateboard.svga",
                "wzzb_loading_fly.svga",
                "wzzb_loading_gold.svga",
                "wzzb_loading_eat_gold.svga",
                "wzzb_loading_push_gold.svga"};
        // onInitView and showLoading both index this array, so it must be set before either of
        // them runs.
        stringIds = new int[]{
                R.string.wzzb_loading_text_1,
                R.string.wzzb_loading_text_2,
                R.string.wzzb_loading_text_3,
                R.string.wzzb_loading_text_4,
                R.string.wzzb_loading_text_5,
                R.string.wzzb_loading_text_6,
                R.string.wzzb_loading_text_7
        };
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    protected View onCreateComponentView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.wzzb_component_loading, null);
        rootView.setBackgroundDrawable(getBitmapDrawables(R.drawable.wzzb_loading_background, 4));
        //屏蔽loading界面下所有的触摸事件
        rootView.setOnTouchListener((v, event) -> true);
        // Adding an observer to a lifecycle that is already past CREATED replays the missed
        // events, so ON_RESUME may arrive at once.
        if (context instanceof ComponentActivity) {
            ((ComponentActivity) context).getLifecycle().addObserver(this);
        }
        return rootView;
    }

    @Override
    protected void onInitView() {
        animImage = (ImageView) findViewById(R.id.wzzb_component_loading_anim_img);
        svgaImageView = (SVGAImageView) findViewById(R.id.wzzb_component_loading_anim_img_svga);
        animText = (TextView) findViewById(R.id.wzzb_component_loading_anim_text);
        progressBarWithNumber = (ProgressBar) findViewById(R.id.wzzb_component_loading_progress);
        findViewById(R.id.wzzb_component_loading_back).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_EXIT, null);
        });
        // Shows a first tip before any timer tick; e.g. offset 20 gives 20 % 7 = 6, the seventh
        // string.
        animText.setText(stringIds[initialRandom % stringIds.length]);
        // A resume that arrived before the views existed was ignored by showLoading, so rotation
        // is started here when the activity is already resumed.
        if (getContext() instanceof ComponentActivity && ((ComponentActivity) getContext())
                .getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            showLoading();
        }
    }

    /**
     * Pausing stops the timer so that it does not tick while the activity is in the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        dismissLoading();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        showLoading();
    }

    @Override
    public void showCacheInfo(String infoSize) {
        // Replaces the tip; the next tick of a running rotation overwrites it within 3 seconds.
        animText.setText(infoSize);
    }

    @Override
    public void showLadingSteps(int currentStep, int maxStep) {
        int oldProgress = progressBarWithNumber.getProgress();
        // Integer percentage: step 3 of 8 gives 300 / 8 = 37, and step 8 of 8 gives 100; maxStep
        // must not be 0.
        int progress = currentStep * 100/maxStep;
        // Cancelling leaves the bar where the old animation stopped, and the new one starts from
        // that value, so the bar moves on from where it is instead of jumping.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofInt(progressBarWithNumber, "progress", oldProgress, progress);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Only the final step tears the component down; cancel also calls onAnimationEnd, so the
        // teardown still runs if a later call cancels this animator.
        if (currentStep == maxStep) {
            // 动画结束后关闭loading
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Stops rotation, and the unregistering below keeps a later resume from
                    // restarting it on a released component.
                    dismissLoading();
                    if (getContext() instanceof ComponentActivity) {
                        ((ComponentActivity) getContext()).getLifecycle().removeObserver(PBLoadingComponent.this);
                    }
                    notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER, null);
                    releaseComponent();
                }
            });
        }
        // No duration is set, so the animator uses its default.
        animator.start();
    }

}
