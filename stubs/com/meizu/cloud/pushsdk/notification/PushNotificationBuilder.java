// Stand-in for Meizu's push SDK (not served): plain push stand-in, written from this app's callers.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int statusbarIcon;

    public void setmStatusbarIcon(int statusbarIcon) { this.statusbarIcon = statusbarIcon; }
    public int getmStatusbarIcon() { return statusbarIcon; }
}
