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

    /** The default skin keeps the icons and texts as laid out. */
    public static void updateIcon(ImageView imageView) {
    }

    public static void styleIcon(ImageView imageView) {
    }

    public static void styleText(Context context, TextView textView) {
    }

    public static void applyPressEffect(ImageView imageView) {
    }

    /** The icon for a state tag under the skin: the built-in one under the default skin. */
    public static int getIconRes(Object tag, int defaultRes) {
        return defaultRes;
    }

    /** A colour the skin names (by a string or string resource), else the built-in one. */
    public static int getColorRes(String name, int defaultRes) {
        return defaultRes;
    }

    public static int getColorRes(int nameRes, int defaultRes) {
        return defaultRes;
    }

    public static void clear() {
    }
}
