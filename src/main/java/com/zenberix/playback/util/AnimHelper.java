/*
 * Static helpers that play enter and exit view animations from animation resources. The enter
 * helpers make the view VISIBLE and the exit helpers make it GONE, each also reporting the change
 * through VdsAgent. The centerExit and situExit helpers instead hand visibility to the caller's
 * listener. bottomEnterExit chains a bottom enter with a timed bottom exit, using one static timer
 * subscription shared by all callers.
 */
package com.zenberix.playback.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class AnimHelper {

    /**
     * Pending auto-exit timer from bottomEnterExit. It is null or disposed when no timer is
     * running, and because it is static it is shared by every view passed to bottomEnterExit.
     */
    private static Disposable disposable;
    private Handler handler = new Handler();


    /**
     * 底部进入
     */
    public static void bottomEnter(final Context context, @Nullable final View view) {
        // A null view or context makes this a no-op, so callers may pass a view that has not been
        // inflated.
        if(null == view || null == context) {
            return;
        }
        // Clears any running animation on the view first, so a pending exit cannot finish later
        // and hide the view after it has re-entered.
        view.clearAnimation();
        final Animation enterAnim = AnimationUtils.loadAnimation(context, R.anim.live_dialog_bottom_end_enter);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is shown at the start, so it is visible while it slides in from the
                // bottom.
                view.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(view, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(enterAnim);
    }


    /**
     * Starts the bottom enter animation and then hides the view after cloTime in cloTimeUnit.
     * While a timer is still pending, a second call replays the enter animation but neither
     * restarts the timer nor schedules one for the new view, so the first timer alone decides when
     * the exit happens and which view it acts on.
     */
    public static void bottomEnterExit(final Context context, @Nullable final View view,
                                       int cloTime, TimeUnit cloTimeUnit) {
        bottomEnter(context, view);
        if (disposable == null || disposable.isDisposed()) {
            disposable = Observable
                    .timer(cloTime, cloTimeUnit)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            bottomExit(context, view);
                            // Disposing the timer and setting the field to null lets the next
                            // bottomEnterExit call schedule a new one.
                            disposable.dispose();
                            disposable = null;
                        }
                    });
        }
    }


    /**
     * 底部退出
     */
    public static void bottomExit(final Context context, @Nullable final View view) {
        // A null view or context makes this a no-op.
        if(null == view || null == context) {
            return;
        }
        view.clearAnimation();
        final Animation exitAnim = AnimationUtils.loadAnimation(context, R.anim.live_dialog_bottom_end_exit);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only when the exit animation ends, so the slide-out stays
                // visible until then.
                view.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(view, View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(exitAnim);
    }

    /**
     * 动画-进入.
     * @param context
     * @param view
     */
    public static void centerEnter(final Context context, @Nullable final View view) {
        // A null view or context makes this a no-op.
        if(null == view || null == context) {
            return;
        }
        view.clearAnimation();
        final Animation enterAnim = AnimationUtils.loadAnimation(context, R.anim.wzzb_dialog_center_enter);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Shown when the centre enter animation starts, as in bottomEnter.
                view.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(view, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(enterAnim);
    }

    /**
     * Visibility is left unchanged here. The caller's listener must hide the view, usually in
     * onAnimationEnd, or it stays visible after the animation.
     */
    public static void centerExit(final Context context, @Nullable final View view, final Animation.AnimationListener listener) {
        if(null == view || null == context) {
            return;
        }
        view.clearAnimation();
        final Animation enterAnim = AnimationUtils.loadAnimation(context, R.anim.wzzb_dialog_center_exit);
        enterAnim.setAnimationListener(listener);
        view.startAnimation(enterAnim);
    }
    /**
     * 右侧进入
     */
    public static void rightEnter(final Context context, @Nullable final View view) {
        if(null == view || null == context) {
            return;
        }
        view.clearAnimation();
        final Animation enterAnim = AnimationUtils.loadAnimation(context, R.anim.wzzb_dialog_right_enter);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This helper makes the view VISIBLE only when the animation ends, not when it
                // starts as bottomEnter and centerEnter do.
                view.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(view, View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(enterAnim);
    }

    /**
     * 右侧退出
     */
    public static void rightExit(final Context context, @Nullable final View hideView, @Nullable final View showView, @Nullable final View showOtherView) {
        // Only hideView and context are required, and either of the views to show may be null.
        if(null == hideView || null == context) {
            return;
        }
        hideView.clearAnimation();
        final Animation exitAnim = AnimationUtils.loadAnimation(context, R.anim.wzzb_dialog_right_exit);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(hideView, View.GONE);
                // Both optional views are shown only after hideView is GONE, so the swap happens
                // at the end of the exit animation.
                if (showView != null) {
                    showView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(showView, View.VISIBLE);
                }
                if (showOtherView != null) {
                    showOtherView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(showOtherView, View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideView.startAnimation(exitAnim);
    }

    /**
     * Plays the in-place exit animation. As in centerExit, the listener decides what happens to
     * visibility.
     */
    public static void situExit(final Context context, @Nullable final View view, final Animation.AnimationListener listener) {
        if(null == view || null == context) {
            return;
        }
        view.clearAnimation();
        final Animation enterAnim = AnimationUtils.loadAnimation(context, R.anim.wzzb_dialog_situ_exit);
        enterAnim.setAnimationListener(listener);
        view.startAnimation(enterAnim);
    }
    /**
     * Works like the other rightEnter but plays the caller's animation resource, and the view
     * becomes VISIBLE when that animation ends.
     */
    public static void rightEnter(final Context context, @Nullable final View view, int animId) {
        if(null == view || null == context) {
            return;
        }
        view.clearAnimation();
        final Animation enterAnim = AnimationUtils.loadAnimation(context, animId);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(view, View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(enterAnim);
    }
}
