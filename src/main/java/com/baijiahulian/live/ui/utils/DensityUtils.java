/*
 * dpToPx and dip2px return the same rounded pixel count, and getDensity returns the raw scale.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;

/**
 * dp to pixels for the room's views.
 */
public class DensityUtils {
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
