package com.valravia.hubble.sdk.model;

/**
 * realTime: send each event at once; wifiRealTime: at once on Wi-Fi, else once enough are queued;
 * delay: once enough are queued.
 */
public enum ReportMode {
    realTime, wifiRealTime, delay
}
