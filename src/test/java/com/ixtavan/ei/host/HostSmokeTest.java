/*
 * Starts the application under Robolectric and checks that its context reports the package name
 * com.ixtavan.ei.
 */
package com.ixtavan.ei.host;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostSmokeTest {
    @Test
    public void appStarts() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.ixtavan.ei", app.getPackageName());
    }
}
