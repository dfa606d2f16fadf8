/*
 * Adapts the platform LocationManager to Baidu listener objects: start() picks a provider and
 * either replays its last fix or subscribes deviceListener, and each fix or failure fans out to
 * the registered listeners through deliver or deliverError.
 */
package com.ixtavan.ei.common.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The location service the Baidu provider drives: start() asks the device for a fix (the last known
 * one at once, else the next update), each fix goes to the registered listeners as a BDLocation in
 * GCJ-02, as the Baidu SDK reports; stop() ends the updates.
 */
public class LocationService {

    /** BDLocation type of a fix from the device's satellites or network. */
    private static final int TYPE_GPS = 61;

    /**
     * Holds the application context, so the service keeps no screen alive.
     */
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    /**
     * Platform callback for requested updates; only onLocationChanged acts, and the provider
     * status callbacks are left empty.
     */
    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationService(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized boolean registerListener(BDAbstractLocationListener listener) {
        // A null listener or one already registered returns false, so each listener receives each
        // fix once.
        if (listener == null || listeners.contains(listener)) return false;
        return listeners.add(listener);
    }

    public synchronized void unregisterListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isStart() {
        return started;
    }

    @SuppressLint("MissingPermission")
    public synchronized void start() {
        started = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            Location last = lm.getLastKnownLocation(provider);
            // A cached fix is sent at once and start returns without subscribing, so in that case
            // one fix arrives and no updates follow.
            if (last != null) {
                deliver(last);
                return;
            }
            // Asks for updates at most every 1000 ms with no minimum distance, delivered on the
            // main looper so listeners run on the main thread.
            lm.requestLocationUpdates(provider, 1000, 0, deviceListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission (SecurityException) or an unknown provider
            // (IllegalArgumentException) reaches listeners as a server-error BDLocation at 0, 0.
            deliverError();
        }
    }

    public synchronized void stop() {
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(deviceListener);
    }

    private void deliver(Location location) {
        // The device reports WGS-84, and the result array is {lng, lat}, so gcj[1] is the latitude
        // and gcj[0] the longitude.
        double[] gcj = CoordinateTransformUtil.wgs84togcj02(location.getLongitude(), location.getLatitude());
        BDLocation bd = new BDLocation(TYPE_GPS, gcj[1], gcj[0]);
        // Iterates over a copy, so a listener can unregister itself inside onReceiveLocation
        // without breaking the loop.
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(bd);
    }

    private void deliverError() {
        BDLocation bd = new BDLocation(BDLocation.TypeServerError, 0, 0);
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(bd);
    }
}
