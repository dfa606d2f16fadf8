/*
 * Checks that an event recorded through HubbleStatisticsSDK before initSDK is held back and only
 * reaches the collector after initialisation. Reflection resets the SDK's static fields to a
 * fresh-process state. bindUploadService makes any bind of UploadService receive the running
 * service's binder. uploaded scans the events the collector has stored for a given event id.
 */
package com.valravia.hubble.sdk;

import com.ixtavan.ei.Waits;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.valravia.hubble.sdk.mananger.ProcessManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;

import backend.LocalBackend;
import backend.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class HubbleStatisticsSDKTest {

    /** The event with this id the collector has received, or null. */
    private static JsonObject uploaded(String eventId) {
        // The collector list is read under its own lock; entries without params, or whose params
        // lack an event_id, are skipped.
        synchronized (SdkBackend.HUBBLE_EVENTS) {
            for (JsonObject e : SdkBackend.HUBBLE_EVENTS) {
                if (e.has("params") && e.getAsJsonObject("params").has("event_id")
                        && eventId.equals(e.getAsJsonObject("params").get("event_id").getAsString())) {
                    return e;
                }
            }
        }
        return null;
    }

    private static void reset(String name, Object value) throws Exception {
        // Writes a private static field of HubbleStatisticsSDK by name; the null target is allowed
        // because the field is static, and a misspelled name throws NoSuchFieldException.
        Field field = HubbleStatisticsSDK.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** As the system does: binding UploadService hands back the binder of the running service. */
    public static void bindUploadService() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates and starts the service, and its onBind result is registered so that
        // a bindService for that component receives this binder, as the system would.
        UploadService service = Robolectric.setupService(UploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                service.onBind(new Intent(app, UploadService.class)));
    }

    @Test
    public void eventSentBeforeInitIsUploadedOnceTheServiceIsBound() throws Exception {
        LocalBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: the SDK is not yet initialised and nothing is collected (an earlier test in this JVM
        // may have bound the service, and its uploads may carry this event id too).
        reset("isInit", false);
        reset("MSG_MANAGER", null);
        reset("processManager", new ProcessManager());
        // Cleared after the resets, so uploaded can only match events sent during this test.
        SdkBackend.HUBBLE_EVENTS.clear();
        bindUploadService();

        // WelcomeActivity's click event comes before any initSDK.
        HubbleStatisticsSDK.onEvent(app, EventType.CLICK.getType(), "6612727326926848", "", new HashMap<String, String>());
        // Checked right after onEvent, so this shows the event was not uploaded synchronously
        // before init.
        assertTrue("uploaded before init", uploaded("6612727326926848") == null);

        AppInfo appInfo = new AppInfo();
        appInfo.type = "yy-lingxi";
        appInfo.version = "1.0.0";
        HubbleStatisticsSDK.initSDK(app, appInfo, ReportMode.realTime);

        JsonObject event = null;
        // Polls in 50 ms steps, up to Waits.BOUND_MS in total, idling the main looper so the SDK's
        // posted work runs between checks.
        for (int i = 0; i < Waits.BOUND_MS / 50 && event == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            event = uploaded("6612727326926848");
        }
        assertTrue("event not uploaded", event != null);
        // The event keeps the click type it was recorded with.
        assertTrue(event.get("event_type").getAsString().equals("click"));
        // The app type is set on AppInfo only after the event was recorded, yet it appears in the
        // upload, so the event is sent with the initialised app info.
        assertTrue(event.getAsJsonObject("app").get("type").getAsString().equals("yy-lingxi"));
    }
}
