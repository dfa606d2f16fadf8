package com.valravia.hubble.sdk.utils;

public class HubbleConstants {

    public enum HubbleDeployType {
        Release, Test
    }

    /**
     * When the device fingerprint is sent: every interval seconds (0: never), between beginHour and endHour.
     * The collector's config call replaces these.
     */
    public static class DeviceInfoSendConfig {
        public static int interval = 0;
        public static int beginHour = 0;
        public static int endHour = 24;
    }

    /**
     * The same for the installed-app list.
     */
    public static class InstalledSendConfig {
        public static int interval = 0;
        public static int beginHour = 0;
        public static int endHour = 24;
    }
}
