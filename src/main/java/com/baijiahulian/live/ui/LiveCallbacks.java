package com.baijiahulian.live.ui;

/**
 * The host's callbacks that the room screens call when set: room exit (LiveSDKWithUI), brush
 * authority, iframe commands, login conflict.
 */
public class LiveCallbacks {
    public static LiveSDKWithUI.RoomExitListener roomExitListener;
    public static LiveConstants.BrushCallbackRegistry brushCallbackRegistry;
    public static LiveConstants.IframeHandler iframeHandler;
    public static LiveConstants.LoginConflictListener loginConflictListener;
}
