/*
 * Checks that a line written through GTLog reaches the local backend's log gateway. A warning is
 * logged, then an upload covering 14 days is requested. The test waits for the callback result and
 * inspects the most recent recorded upload's appid header and body.
 */
package com.callaria.gtlog;

import com.ixtavan.ei.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import backend.LocalBackend;
import backend.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class GTLogTest {

    @Test
    public void writtenLinesReachTheGatewayWithTheFourteenDayUpload() throws Exception {
        LocalBackend.start();
        // The format argument fills %s, and the body must contain the tag and text joined as
        // "Setting:send log clicked".
        GTLog.INSTANCE.w(2, "Setting", "send log %s", "clicked");

        AtomicReference<String> result = new AtomicReference<>();
        GTLog.INSTANCE.upload(new UploadParams.Builder().setDays(14).setCallback(new UploadParams.UploadCallback() {
            @Override
            public void onSuccess(String msg) {
                result.set("ok " + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                result.set(code + " " + msg);
            }
        }).build());
        // Waits up to BOUND_MS in 50 ms steps; unlike waitFor in the pay tests, it does not idle
        // the main looper between sleeps.
        for (int i = 0; i < Waits.BOUND_MS / 50 && result.get() == null; i++) Thread.sleep(50);

        assertEquals("ok upload success", result.get());
        // Only the last recorded upload is checked, so earlier entries in the list do not matter.
        SdkBackend.LogUpload upload = SdkBackend.LOG_UPLOADS.get(SdkBackend.LOG_UPLOADS.size() - 1);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), upload.headers.get("appid"));
        assertTrue(new String(upload.body, StandardCharsets.UTF_8).contains("Setting:send log clicked"));
    }
}
