// Stand-in for Baidu's location SDK (not served): plain location stand-in, written from this app's callers.
package com.baidu.location;

/** A location fix; a stand-in never produces one, so values only come from the constructor. */
public class BDLocation {
    /** Failure code; the app's diagnostics treat 167 as a failed fix. */
    public static final int TypeServerError = 167;
    /** Failure codes of the Baidu SDK: no fix for lack of location data, or for a network failure. */
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;

    private final int locType;
    private final double latitude;
    private final double longitude;

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }

    @Override public String toString() {
        return "BDLocation{locType=" + locType + ", lat=" + latitude + ", lng=" + longitude + "}";
    }
}
