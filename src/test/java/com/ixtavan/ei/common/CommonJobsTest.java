package com.ixtavan.ei.common;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.location.ILocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The location provider at /common/location. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {

    @Test
    public void locationProviderAnswersTheDevicesFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ILocationProvider provider = (ILocationProvider) ARouter.getInstance().build("/common/location").navigation();
        double[] got = new double[2];
        provider.requestLocation(app, (lon, lat, address) -> {
            got[0] = lon;
            got[1] = lat;
        });
        assertEquals(116.4, got[0], 1e-6);
        assertEquals(39.9, got[1], 1e-6);
    }
}
