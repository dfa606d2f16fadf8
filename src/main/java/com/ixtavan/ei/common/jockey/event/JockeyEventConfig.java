/*
 * Holds the fully qualified class names of the built-in bridge event handlers as package-private
 * constants. One getter returns them all together.
 */
package com.ixtavan.ei.common.jockey.event;

public final class JockeyEventConfig {
    static final String showTitleBar = "com.ixtavan.ei.common.jockey.event.ShowTitleBarJockey";
    static final String hideTitleBar = "com.ixtavan.ei.common.jockey.event.HideTitleBarJockey";
    static final String action = "com.ixtavan.ei.common.jockey.event.ActionJockey";
    static final String handleBackEventByH5 = "com.ixtavan.ei.common.jockey.event.HandleBackEventByH5Jockey";
    static final String forceLogout = "com.ixtavan.ei.common.jockey.event.ForceLogoutJockey";
    static final String toMeeting = "com.ixtavan.ei.common.jockey.event.ToMeetingJockey";
    static final String toNewWindow = "com.ixtavan.ei.common.jockey.event.ToNewWindowJockey";
    static final String getAuthToken = "com.ixtavan.ei.common.jockey.event.GetAuthTokenJockey";
    static final String setPageBack = "com.ixtavan.ei.common.jockey.event.SetPageBackJockey";
    static final String setPageTitle = "com.ixtavan.ei.common.jockey.event.SetPageTitleJockey";
    static final String toPlayback = "com.ixtavan.ei.common.jockey.event.ToPlaybackJockey";
    static final String scanQrCode = "com.ixtavan.ei.common.jockey.event.ScanQrCodeJockey";
    static final String goBack="com.ixtavan.ei.common.jockey.event.GoBackJockey";


    /**
     * Returns all thirteen names, with setPageTitle placed before setPageBack, the reverse of
     * their declaration order. A new array is built on each call, so a caller may change it
     * without affecting others. The result is a String[], the same type that
     * JockeyConfig.registerJockeyEvents accepts.
     */
    public static final String[] getJockeyEventConfigs() {
        String[] providers = new String[]{showTitleBar, hideTitleBar, action, handleBackEventByH5,
                forceLogout, toMeeting, toNewWindow, getAuthToken, setPageTitle, setPageBack, toPlayback, scanQrCode,goBack};
        return providers;
    }


}
