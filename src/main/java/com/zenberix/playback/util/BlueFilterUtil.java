package com.zenberix.playback.util;

import android.graphics.Color;

/**
 * The colour of the eye-care overlay: a warm amber filter over the video, to cut blue light.
 */
public class BlueFilterUtil {
    /**
     * @param blueFilterPercent how strong the filter is, 0..80 (% of full)
     */
    public static int getColor(int blueFilterPercent) {
        int percent = Math.max(0, Math.min(80, blueFilterPercent));
        int alpha = (int) (255 * percent / 100f);
        // a warm colour: little blue
        return Color.argb(alpha, 180, 140, 30);
    }
}
