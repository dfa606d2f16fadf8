package com.baijiahulian.live.ui;

/**
 * What the room keeps while its screen lives; the screen clears it when it goes.
 */
public class GlobalHolders {
    public static LiveConstants.RoomLifecycleCallback lifecycleCallback;
    public static Object roomCache;
    public static Object viewCache;
}
