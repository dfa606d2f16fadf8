/*
 * Supplies one-shot device locations from the Baidu location SDK, converted from GCJ-02 to WGS-84.
 * requestLocation answers at once from a cached fix younger than 20 seconds. Otherwise it queues
 * the callback as a weak reference and starts the shared LocationService, unless the service is
 * already running. The listener's next fix answers every queued callback with the same
 * coordinates, caches them, and stops the service, so a later request starts it again.
 * requestLocation and onResult are synchronized on the singleton, which guards the queue and the
 * cache.
 */
package com.ixtavan.ei.common.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.ixtavan.ei.common.location.CoordinateTransformUtil;
import com.ixtavan.ei.common.location.ILocationProvider;
import com.ixtavan.ei.common.location.LocationService;
import com.ixtavan.ei.library.utils.Blog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaiduLocationProvider implements ILocationProvider, IProvider {
    private final String TAG = "BaiduLocationProvider";
    /**
     * Cache lifetime in milliseconds: 20 * 1000 = 20000.
     */
    private static final long EXPIRED_TIME = 20 * 1000;
    private static BaiduLocationProvider INSTANCE;
    private LocationService locationService;
    private double cachedLongitude;
    private double cachedLatitude;
    private long cachedTime;
    /**
     * Callbacks waiting for the next fix. They are held weakly, so a caller that has been
     * collected before the fix arrives is skipped rather than kept alive.
     */
    private final ArrayList<WeakReference<Callback>> callbackList = new ArrayList<>();


    /**
     * Lazily creates the single instance. It is synchronized so that two first callers cannot
     * build two instances.
     */
    public static synchronized BaiduLocationProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BaiduLocationProvider();
        }
        return INSTANCE;
    }

    private BaiduLocationProvider() {}

    /**
     * The one listener that requestLocation registers before each start and that onResult
     * unregisters before stopping.
     */
    final BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        @Override
        @Instrumented
        public void onReceiveLocation(BDLocation bdLocation) {
            VdsAgent.onReceiveLocation(this, bdLocation);
            Blog.d(TAG, "onReceiveLocation: bdLocation==" + bdLocation);
            onResult(bdLocation);
        }

        // Only logs. The location type and diagnostic type together select a hint message, and a
        // pair not listed here logs just the prefix.
        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
            StringBuffer sb = new StringBuffer(256);
            sb.append("诊断结果: ");
            if (locType == 161) {
                if (diagnosticType == 1) {
                    sb.append("网络定位成功，没有开启GPS，建议打开GPS会更好");
                    sb.append("\n" + diagnosticMessage);

                } else if (diagnosticType == 2) {
                    sb.append("网络定位成功，没有开启Wi-Fi，建议打开Wi-Fi会更好");
                    sb.append("\n" + diagnosticMessage);
                }
            } else if (locType == 67) {
                if (diagnosticType == 3) {
                    sb.append("定位失败，请您检查您的网络状态");
                    sb.append("\n" + diagnosticMessage);
                }

            } else if (locType == 62) {
                if (diagnosticType == 4) {
                    sb.append("定位失败，无法获取任何有效定位依据");
                    sb.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 5) {
                    sb.append("定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位");
                    sb.append(diagnosticMessage);

                } else if (diagnosticType == 6) {
                    sb.append("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试");
                    sb.append("\n" + diagnosticMessage);

                } else if (diagnosticType == 7) {
                    sb.append("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试");
                    sb.append("\n" + diagnosticMessage);

                } else if (diagnosticType == 9) {
                    sb.append("定位失败，无法获取任何有效定位依据");
                    sb.append("\n" + diagnosticMessage);

                }
            } else if (locType == 167) {
                if (diagnosticType == 8) {
                    sb.append("定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限");
                    sb.append("\n" + diagnosticMessage);
                }
            }
            Blog.d(TAG, "onLocDiagnosticMessage: type=" + locType + ", message=" + sb.toString());

        }
    };

    /**
     * Converts GCJ-02 to WGS-84, caches it, answers every pending callback and stops the service,
     * so the next request starts it afresh. Null input or a failed fix answers (0, 0), which is
     * not cached.
     */
    private synchronized void onResult(BDLocation bdLocation) {
        // Stays (0, 0) on a failed fix. A zero coordinate also means "no cache" in
        // requestLocation.
        double[] ret = new double[2];
        if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError
                && bdLocation.getLocType() != BDLocation.TypeNetWorkException
                && bdLocation.getLocType() != BDLocation.TypeCriteriaException) {
            ret = CoordinateTransformUtil
                    .gcj02towgs84(bdLocation.getLongitude(), bdLocation.getLatitude());
            cachedLongitude = ret[0];
            cachedLatitude = ret[1];
            cachedTime = System.currentTimeMillis();
        } else {
            ret[0] = 0;
            ret[1] = 0;
        }
        // Copies and then clears the queue before any callback runs. A callback that requests
        // again inside onSuccess therefore goes into a fresh queue, not into the list being
        // walked.
        ArrayList<WeakReference<Callback>> pending = new ArrayList<>(callbackList);
        callbackList.clear();
        locationService.unregisterListener(locationListener);
        // The service is stopped before the callbacks run, so a request made from a callback after
        // a failed fix finds it stopped and starts it again.
        locationService.stop(); // 定位SDK
        for (WeakReference<Callback> callbackWeakReference : pending) {
            Callback callback = callbackWeakReference.get();
            if (callback != null) {
                callback.onSuccess(ret[0], ret[1], "");
            }
        }
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public synchronized void requestLocation(Context context, Callback callback) {
        // A zero longitude or latitude counts as no cache, so a fix lying exactly on the equator
        // or the prime meridian is never served from the cache.
        if (cachedLongitude != 0 && cachedLatitude != 0) {
            // Example: a fix cached at 1000 ms and a request at 15000 ms give 14000 < 20000, so
            // the cache answers. A request at 21000 ms gives 20000, which is not less, so the
            // cache is cleared and a new fix is requested.
            if ((System.currentTimeMillis() - cachedTime) < EXPIRED_TIME) {
                Blog.d(TAG, "return cached location: " + cachedLongitude + "," + cachedLatitude);
                callback.onSuccess(cachedLongitude, cachedLatitude, "");
                return;
            } else {
                cachedLongitude = 0;
                cachedLatitude = 0;
            }
        }

        if (locationService == null) {
            // Created once per instance and given the application context, not the caller's
            // context.
            locationService = new LocationService(context.getApplicationContext());
        }
        // The callback is queued before the isStart check, so a request that arrives while a fix
        // is pending waits for and shares that same fix.
        callbackList.add(new WeakReference<>(callback));
        if (locationService.isStart()) {
            Blog.d(TAG, "locationService isStart() return ");
            return;
        }
        locationService.registerListener(locationListener);
        locationService.start();
        Blog.d(TAG, "locationService.start()");
    }


    @Override
    public void openMap(Context context, double longitude, double latitude, String name) {
    }

    /**
     * Stops the service without unregistering the listener or clearing the queue, so queued
     * callbacks stay queued until a later fix.
     */
    public void stop() {
        if (locationService != null) {
            locationService.stop();
        }
    }
}
