/*
 * Shows a loading overlay for the player that cycles a picture animation and a hint text, and
 * animates a progress bar toward the share of loading steps done. A random offset chosen in
 * initPresenter sets where both cycles start, so onInitView, which reads the arrays and offset set
 * there, must run after it. The overlay opens on a player event or when the animated image is
 * attached to a window. It is dismissed when the last step's progress animation ends or when the
 * image is detached, and dismissal also disposes the cycle and removes the attach listener.
 */
package com.zenberix.playback.ui.component.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valravia.android.zenberix_basesdk.util.RxUtils;
import com.zenberix.playback.ui.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class HKLoadingComponent extends BaseLoadingComponent implements View.OnAttachStateChangeListener {
    private int[] animIds;
    private int[] stringIds;
    private ImageView animImage;
    private TextView animText;
    private ProgressBar progressBarWithNumber;
    private ObjectAnimator animator;
    private Disposable disposableOfAnimChange;
    /**
     * Seconds between picture and text changes, passed with 0 and TimeUnit.SECONDS when the cycle
     * is built in showLoading.
     */
    private static final int ANIM_CHANGE_INTERVAL_IN_SECOND = 3;
    /**
     * Random offset from 0 to 99, set once in initPresenter. It is added to each emitted index so
     * that every instance starts the picture and text cycles at its own position.
     */
    private int initialRandom;

    public HKLoadingComponent(Context context) {
        super(context);
    }

    @Override
    protected void showLadingSteps(int step, int steps) {
        int currentProgress = progressBarWithNumber.getProgress();
        // Integer percentage of steps done: step 1 of 3 gives 33 and step 3 of 3 gives 100. steps
        // must not be 0, or the division throws.
        int newProgress = step * 100 / steps;
        // Cancelling before replacing stops two animators from writing progress at once. Android
        // also delivers onAnimationEnd on cancel, so a cancelled last-step animator still runs its
        // dismiss listener.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Animating from the bar's current value means a step that arrives mid-animation continues
        // from where the cancelled animation stopped instead of jumping.
        animator = ObjectAnimator.ofInt(progressBarWithNumber, "progress", currentProgress, newProgress);
        animator.setDuration(400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Only the final step attaches the listener that hides the overlay once the bar reaches
        // 100.
        if (step == steps) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dismissLoading();
                }
            });
        }
        animator.start();
    }

    @Override
    protected View onCreateComponentView(Context context) {
        View loadingView = LayoutInflater.from(context).inflate(R.layout.wzzb_component_loading, null);
        // Returning true consumes every touch, so taps on the overlay do not reach the views
        // behind it.
        loadingView.setOnTouchListener((view1, motionEvent) -> true);
        return loadingView;
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        super.onComponentEvent(eventCode, bundle);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        // Every event reaches the base class first, and only this code calls showLoading here.
        if (eventCode == -80035) {
            showLoading();
        }
    }

    @Override
    protected void initPresenter() {
        // nextInt(100) gives 0 to 99. For example, 57 starts on text 57 % 7 = 1 and picture 57 % 4
        // = 1.
        initialRandom = new Random().nextInt(100);
        animIds = new int[]{R.drawable.anim_zenberix_loading_sing, R.drawable.anim_zenberix_loading_draw, R.drawable.anim_zenberix_loading_fly, R.drawable.anim_zenberix_loading_eat_gold};
        stringIds = new int[]{R.string.wzzb_loading_text_1, R.string.wzzb_loading_text_2, R.string.wzzb_loading_text_3, R.string.wzzb_loading_text_4, R.string.wzzb_loading_text_5, R.string.wzzb_loading_text_6, R.string.wzzb_loading_text_7};
    }

    @Override
    protected void onInitView() {
        animImage = (ImageView) findViewById(R.id.wzzb_component_loading_anim_img);
        animText = (TextView) findViewById(R.id.wzzb_component_loading_anim_text);
        progressBarWithNumber = (ProgressBar) findViewById(R.id.wzzb_component_loading_progress);
        // The back control forwards event -80012, with no bundle, to the other components.
        findViewById(R.id.wzzb_component_loading_back).setOnClickListener(v -> notifyComponentEvent(-80012, null));
        animText.setText(stringIds[initialRandom % stringIds.length]);
        animImage.setImageResource(animIds[initialRandom % animIds.length]);
        // Attaching the image to a window starts the cycle through showLoading, and detaching it
        // calls dismissLoading.
        animImage.addOnAttachStateChangeListener(this);
    }

    private void showLoading() {
        getView().setVisibility(View.VISIBLE);
        // drop a still running animation timer before starting a new one
        RxUtils.unSubscribe(disposableOfAnimChange);
        // Each emitted value has initialRandom added before it reaches the handler. With an offset
        // of 57, the values 0, 1 and 2 select pictures 1, 2 and 3 and texts 1, 2 and 3. Because
        // the arrays hold 4 and 7 entries, the same pair recurs only every 28 values.
        disposableOfAnimChange = Observable.a(0, ANIM_CHANGE_INTERVAL_IN_SECOND, TimeUnit.SECONDS)
                .c((h<Long, Long>) index -> index + initialRandom)
                .a(AndroidSchedulers.mainThread()).e(index -> {
                    int animIndex = (int) (index % animIds.length);
                    int stringIndex = (int) (index % stringIds.length);
                    animImage.setImageResource(animIds[animIndex]);
                    animText.setText(stringIds[stringIndex]);
                    // The cast assumes every animIds resource inflates to an AnimationDrawable. It
                    // is started on each value because setImageResource has just installed a new
                    // drawable.
                    AnimationDrawable drawable = (AnimationDrawable) animImage.getDrawable();
                    drawable.start();
                });
    }

    @Override
    protected void dismissLoading() {
        getView().setVisibility(View.GONE);
        // Tells the other components, with event -80019, that the overlay is gone.
        notifyComponentEvent(-80019, null);
        RxUtils.unSubscribe(disposableOfAnimChange);
        disposableOfAnimChange = null;
        ((AnimationDrawable) animImage.getDrawable()).stop();
        // After this, a later attach no longer reopens the overlay, and only the -80035 player
        // event does.
        animImage.removeOnAttachStateChangeListener(this);
        // Resetting to 0 makes the next showLadingSteps animate up from empty.
        progressBarWithNumber.setProgress(0);
    }

    @Override
    public void showCacheInfo(String cacheInfo) {
        // Replaces the hint text, but while the cycle runs its next emission overwrites it.
        animText.setText(cacheInfo);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Disposes the cycle without hiding the view or touching the progress animator.
        RxUtils.unSubscribe(disposableOfAnimChange);
        disposableOfAnimChange = null;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        showLoading();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        dismissLoading();
    }
}
