package com.baijiahulian.live.ui.utils;

import android.app.Activity;
import android.widget.TextView;

/**
 * Text looks of the chat rows under the room's skin; the default skin keeps the laid-out style.
 */
public class TextStyleUtils {

    public static void applyTextStyle(Activity activity, TextView textView) {
    }
}
