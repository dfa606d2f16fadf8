package com.baijiahulian.live.ui.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the room screens keep while the room lives; cleared when the room screen goes.
 */
public class CacheUtils {
    private static final Map<String, Object> cache = new HashMap<>();

    public static void clear() {
        cache.clear();
    }
}
