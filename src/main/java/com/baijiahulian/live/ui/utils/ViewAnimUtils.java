package com.baijiahulian.live.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

/**
 * Show/hide animations of the room's views.
 */
public class ViewAnimUtils {

    /** Shows view, then hides it again after the given time. */
    public static void showTemporarily(Activity activity, final View view, long time, TimeUnit unit) {
        view.setVisibility(View.VISIBLE);
        view.postDelayed(() -> view.setVisibility(View.GONE), unit.toMillis(time));
    }

    /** Fades view out and leaves it gone; listener hears the animation. */
    public static void hideWithAnimation(Context context, final View view, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /** The default skin keeps the laid-out text style. */
    public static void applyTextStyle(Activity activity, TextView textView) {
    }
}
