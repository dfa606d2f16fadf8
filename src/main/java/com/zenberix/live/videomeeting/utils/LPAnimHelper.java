/*
 * Plays the right-side enter and exit animations for a view and ties the view's visibility to each
 * animation's lifecycle. Entering makes the view visible as soon as the animation starts. Exiting
 * hides it with GONE only once the animation ends. Both static methods first clear any animation
 * attached to the view, and do nothing when the context or view is null.
 */
package com.zenberix.live.videomeeting.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.video_meeting.R;

public class LPAnimHelper extends BaseAnimHelper {
    /**
     * The view becomes VISIBLE in onAnimationStart, so a view that starts out GONE can be passed
     * in and still shows the whole slide-in.
     */
    public static void rightEnterAnim(Context context,final View view) {
        Animation hiddenAction = null;
        if (context != null && view!= null) {
            // Clearing first drops any animation still attached, so the newly loaded one replaces
            // it rather than running alongside it.
            view.clearAnimation();
            hiddenAction = AnimationUtils.loadAnimation(context, R.anim.live_dialog_right_enter);
            hiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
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
            view.startAnimation(hiddenAction);
        }
    }

    public static void rightExitAnim(Context context, final View view) {
        Animation hiddenAction = null;
        if (context != null && view != null) {
            view.clearAnimation();
            hiddenAction = AnimationUtils.loadAnimation(context, R.anim.live_dialog_right_exit);
            hiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding waits for the end callback so the view stays visible while the
                    // slide-out plays.
                    view.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(view, View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(hiddenAction);
        }
    }
}
