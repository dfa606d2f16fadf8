/*
 * Shifts coordinates between the two datums with one offset function: wgs84togcj02 adds the offset
 * from delta, gcj02towgs84 subtracts it, and points outside the box in outOfChina pass through
 * unchanged.
 */
package com.ixtavan.ei.common.location;

/**
 * Converts between WGS-84 (GPS) and GCJ-02 (the coordinates of Chinese map services). Outside China
 * the two are the same.
 */
public class CoordinateTransformUtil {
    /**
     * The radius and squared eccentricity of the ellipsoid that delta works on; they turn the raw
     * offsets into degrees.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static double[] wgs84togcj02(double lng, double lat) {
        if (outOfChina(lng, lat)) return new double[]{lng, lat};
        double[] d = delta(lng, lat);
        return new double[]{lng + d[0], lat + d[1]};
    }

    public static double[] gcj02towgs84(double lng, double lat) {
        if (outOfChina(lng, lat)) return new double[]{lng, lat};
        double[] d = delta(lng, lat);
        return new double[]{lng - d[0], lat - d[1]};
    }

    private static double[] delta(double lng, double lat) {
        // Both offsets are measured from 105°E 35°N. At that point every sine is 0, so
        // transformLat gives -100 and transformLng gives 300, which come to about -0.0009°
        // latitude and +0.0033° longitude after scaling.
        double dlat = transformLat(lng - 105.0, lat - 35.0);
        double dlng = transformLng(lng - 105.0, lat - 35.0);
        double radlat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radlat);
        magic = 1 - EE * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        // Scales by the meridian's radius of curvature, A(1-EE)/(1-EE·sin²φ)^1.5, and on the next
        // line by the parallel's radius, A·cosφ/√(1-EE·sin²φ), each times π/180, which gives
        // degrees.
        dlat = (dlat * 180.0) / ((A * (1 - EE)) / (magic * sqrtmagic) * Math.PI);
        dlng = (dlng * 180.0) / (A / sqrtmagic * Math.cos(radlat) * Math.PI);
        return new double[]{dlng, dlat};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    public static boolean outOfChina(double lng, double lat) {
        // The test is a longitude and latitude rectangle: for Paris (2.35, 48.85) the longitude is
        // below 72.004, so the point is returned as given.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
