package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Looks of the room's shared views (the waiting view), under the default skin.
 */
public class ViewUtils2 {

    public static void applyWaitingBackground(View waitingLayout) {
        waitingLayout.setBackgroundColor(Color.rgb(0x22, 0x2A, 0x38));
    }

    public static void applyWaitingTextStyle(Context context, TextView textView) {
        textView.setTextColor(Color.WHITE);
    }

    /** A state image takes the built-in pictures unless a picture was set on it from outside. */
    public static boolean canApplyDefaultImage(ImageView imageView) {
        return imageView != null && imageView.getTag() != null;
    }

    /** The colour a skin names for a view; the default skin names none, so the view's own default stands. */
    public static int resolveColorRes(String skinColorName, int defaultColorRes) {
        return defaultColorRes;
    }

    public static void applyTextStyle(Context context, TextView textView) {
        textView.setTextColor(Color.WHITE);
    }

    public static void clear() {
    }
}
