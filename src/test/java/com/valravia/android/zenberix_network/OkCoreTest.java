/*
 * Drives two POST requests through OkCore against the local backend and checks how each one
 * reaches its subscriber. A body with a success code is converted by JsonConvert and handed to
 * onSuccess. A body carrying an error code goes to onFailed with that code and message. The net
 * monitor listener captures the fields recorded for the first request, and waitFor idles the
 * Robolectric main looper between polls so that callbacks posted to it run.
 */
package com.valravia.android.zenberix_network;

import com.ixtavan.ei.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.valravia.hubble.sdk.model.TsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import backend.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class OkCoreTest {

    @Test
    public void postReadsDataOnSuccessCodeAndReportsTheBodysErrorCode() throws Exception {
        String base = LocalBackend.start();
        AtomicReference<HashMap<String, String>> monitored = new AtomicReference<>();
        // The listener is registered on the shared instance before the first request, and it is
        // read at the assertion before the second request starts.
        OkCore.getInstance().setNetMonitorListener(monitored::set);

        AtomicReference<TsModel.Data> data = new AtomicReference<>();
        OkCore.<TsModel.Data>post(base + "hubble/time/jindowin/sysTime").upJson("{}")
                .converter(new JsonConvert<>(TsModel.Data.class))
                .execute(new OkResSubscribe<TsModel.Data>() {
                    @Override
                    protected void onSuccess(TsModel.Data d) {
                        data.set(d);
                    }

                    @Override
                    protected void onFailed(long errorCode, String errorMsg) {
                    }
                });
        // The response arrives asynchronously, so the test waits until the reference is set rather
        // than sleeping for a fixed time.
        waitFor(() -> data.get() != null);
        assertTrue(data.get().sysTime > 0);
        // "0" is the result_code the monitor records for this success-coded response.
        assertEquals("0", monitored.get().get("result_code"));

        AtomicReference<String> failure = new AtomicReference<>();
        // The backend doesn't know this purchase id, so it answers with an error body and only
        // onFailed should set anything.
        OkCore.<String>post(base + "payapi/order/getPurchase").param("purchase_id", "none")
                .converter(new JsonConvert<>(String.class))
                .execute(new OkResSubscribe<String>() {
                    @Override
                    protected void onSuccess(String s) {
                    }

                    @Override
                    protected void onFailed(long errorCode, String errorMsg) {
                        failure.set(errorCode + " " + errorMsg);
                    }
                });
        waitFor(() -> failure.get() != null);
        // onFailed gets the error code and message from the response body; they are joined here
        // with one space.
        assertEquals("2003000007 no such purchase", failure.get());
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most Waits.BOUND_MS / 50 times, sleeping 50 ms each time; for example, a bound
        // of 5000 ms gives 100 polls.
        for (int i = 0; i < Waits.BOUND_MS / 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling the main looper after each sleep lets callbacks posted to it run on this
            // thread.
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the loop, so a condition met on the last idle still passes and
        // one never met fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
