/*
 * Answers a location request through the platform LocationManager. The GetProviders helper picks
 * GPS if it is enabled, else the network provider, and reads that provider's last known fix when a
 * location permission is granted. A stored fix goes to the callback at once; without one, a
 * single-use listener waits for the next update. No coordinate conversion is applied, and the
 * callback's third argument is null. When there is no permission or no enabled provider, the
 * callback is not called at all.
 */
package com.ixtavan.ei.common.provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixtavan.ei.common.location.ILocationProvider;
import com.ixtavan.ei.library.utils.Blog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

@Route(path = "/common/location")
public class LocationProvider implements ILocationProvider, IProvider {
    private final String TAG = getClass().getSimpleName();

    @Override
    public void init(Context context) {

    }

    @Override
    public void requestLocation(Context context, Callback callback) {
        Blog.i(TAG, "获取定位 - 开始");
        // invoke must run before the getters are read; until then they all return null.
        GetProviders getProviders = new GetProviders(context).invoke();
        Location location = getProviders.getLocation();

        if (location != null) {
            // A null callback is allowed, in which case the fix is only logged.
            if (callback != null) {
                callback.onSuccess(location.getLongitude(), location.getLatitude(), null);
            }
            Blog.i(TAG, "经纬度：" + location.getLongitude() + "," + location.getLatitude());

        } else {
            Blog.i(TAG, "位置信息获取失败,等待回调");
            // This path is taken both when the provider has no stored fix and when permission or a
            // provider is missing. In the latter cases the method below registers nothing.
            requestLocationUpdates(context, getProviders, callback);
        }
    }

    // 权限判断
    private boolean checkPermission(Context ctx) {
        // Returns true if either the fine or the coarse permission is granted. It does not check
        // which one the chosen provider needs.
        return (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat
                .checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void openMap(Context context, double longitude, double latitude, String name) {

    }

    /**
     * Reuses the manager and provider that GetProviders found, and registers a listener only when
     * permission is granted and a provider was chosen.
     */
    private void requestLocationUpdates(Context ctx, GetProviders getProviders, Callback callback) {
        LocationManager mLocationManager = getProviders.getmLocationManager();
        String locationProvider = getProviders.getLocationProvider();
        if (checkPermission(ctx)) {
            if (locationProvider != null) {
                // Updates come at most every 6000 ms and after at least 10 m of movement. The
                // listener removes itself after the first fix, so the callback fires once.
                mLocationManager
                        .requestLocationUpdates(locationProvider, 6000, 10, new LocationListener() {
                            // 位置发生改变后调用
                            @Override
                            @Instrumented
                            public void onLocationChanged(Location location) {
                                VdsAgent.onLocationChanged(this, location);
                                mLocationManager.removeUpdates(this);
                                Blog.i(TAG, "onLocationChanged：" + location.getLongitude() + "," + location
                                        .getLatitude());
                                if (callback != null) {
                                    callback.onSuccess(location.getLongitude(), location.getLatitude(), null);
                                }
                            }

                            // provider 被用户关闭后调用
                            @Override
                            public void onProviderDisabled(String provider) {
                                Blog.i(TAG, "onProviderDisabled：" + provider);

                            }

                            // provider 被用户开启后调用
                            @Override
                            public void onProviderEnabled(String provider) {
                                Blog.i(TAG, "onProviderEnabled：" + provider);

                            }

                            // provider 状态变化时调用
                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                                Blog.i(TAG, "onStatusChanged：" + provider);

                            }
                        });
            }

        }

    }

    /**
     * Holds the manager, the chosen provider and the stored fix from one invoke call. A new
     * instance is built per request, so nothing carries over between requests.
     */
    private class GetProviders {


        private Context context;
        private LocationManager mLocationManager;
        private String locationProvider;
        private Location location;

        public GetProviders(Context context) {
            this.context = context.getApplicationContext();
        }

        public Location getLocation() {
            return location;
        }

        public String getLocationProvider() {
            return locationProvider;
        }

        public LocationManager getmLocationManager() {
            return mLocationManager;
        }

        public GetProviders invoke() {
            mLocationManager = ((LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE));
            // getProviders(true) lists only the providers that are currently enabled.
            List<String> providers = mLocationManager.getProviders(true);
            // GPS is preferred when both GPS and network are enabled. Any other provider in the
            // list, such as passive, is never chosen, and locationProvider stays null.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationProvider = LocationManager.GPS_PROVIDER;
                Blog.i(TAG, "定位方式" + "GPS");
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
                Blog.i(TAG, "定位方式" + "Network");
            } else {
                Blog.i(TAG, "没有可用的位置提供器");
            }
            // Without permission, location stays null even when a provider was chosen.
            if (checkPermission(context)) {
                if (locationProvider != null) {
                    // Returns null if the provider has no stored fix, which sends requestLocation
                    // to the update path.
                    location = mLocationManager.getLastKnownLocation(locationProvider);
                }
            }
            return this;
        }
    }
}
