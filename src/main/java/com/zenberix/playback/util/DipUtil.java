/*
 * Converts dp to pixels. Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10.6
 * becomes 11.
 */
package com.zenberix.playback.util;

import android.content.Context;

public class DipUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
