package com.baijiahulian.live.ui.utils;

import android.graphics.Color;

/**
 * Colours the room draws with.
 */
public class ColorUtils {
    /**
     * The eye-care overlay: a warm amber at the given strength (0..100 percent alpha).
     */
    public static int getEyeCareColor(int percent) {
        int alpha = Math.max(0, Math.min(100, percent)) * 255 / 100;
        return Color.argb(alpha, 180, 120, 20);
    }
}
