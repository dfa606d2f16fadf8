/*
 * Static helpers for the microphone UI. shortenName trims long user names for labels, and fadeIn
 * and fadeOut play the fade animation resources on a view, switching its visibility at the point
 * that matches each fade. Both fades do nothing when the context or the view is null.
 */
package com.baijiahulian.live.ui.microphone;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baijiahulian.live.ui.AnimationIds;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class ViewAnimator {

    /**
     * Names longer than 4 characters keep their first 3 plus "...", so "abcdef" becomes "abc...";
     * names of 4 or fewer characters, empty names and null come back unchanged.
     */
    public static String shortenName(String name) {
        if (!TextUtils.isEmpty(name) && name.length() > 4) {
            return name.substring(0, 3) + "...";
        }
        return name;
    }

    public static void fadeIn(Context context, final View target) {
        if (context == null || target == null)
            return;
        // Stops any animation already running on the view before the new fade starts.
        target.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(context, AnimationIds.fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view becomes visible as the fade starts so the fade-in can be seen; VdsAgent
                // receives the same visibility value.
                target.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(target, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(animation);
    }

    public static void fadeOut(Context context, final View target) {
        if (context == null || target == null)
            return;
        target.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(context, AnimationIds.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only once the fade-out finishes, so it stays visible while
                // fading.
                target.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(target, View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.startAnimation(animation);
    }
}
