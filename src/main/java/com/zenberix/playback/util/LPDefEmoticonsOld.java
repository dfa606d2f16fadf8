package com.zenberix.playback.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The built-in emoticons of the old chat: the text a message carries ("[wx]") and the drawable
 * shown for it.
 */
public class LPDefEmoticonsOld {
    public static final Map<String, String> sXhsEmoticonHashMap = new LinkedHashMap<>();

    static {
        String[] keys = {"wx", "hk", "dy", "pz", "hx", "dk", "tp", "yw", "jy", "lh", "cb", "fz", "yu", "se", "wy", "sh"};
        for (String key : keys) {
            sXhsEmoticonHashMap.put("[" + key + "]", "wzzb_emoticon_" + key);
        }
    }

    /**
     * The drawable of an emoticon text, 0 when it is none.
     */
    public static int getResId(Context context, String content) {
        String name = sXhsEmoticonHashMap.get(content);
        if (name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
