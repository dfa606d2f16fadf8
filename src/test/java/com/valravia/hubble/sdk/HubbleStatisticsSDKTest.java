package com.valravia.hubble.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;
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

import java.util.HashMap;

import backend.LocalBackend;
import backend.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class HubbleStatisticsSDKTest {

    @Test
    public void eventSentBeforeInitIsUploadedOnceTheServiceIsBound() throws Exception {
        LocalBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // As the system does: binding UploadService hands back the binder of the running service.
        UploadService service = Robolectric.setupService(UploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                service.onBind(new Intent(app, UploadService.class)));

        // WelcomeActivity's click event comes before any initSDK.
        HubbleStatisticsSDK.onEvent(app, EventType.CLICK.getType(), "6612727326926848", "", new HashMap<String, String>());
        assertTrue(SdkBackend.HUBBLE_EVENTS.isEmpty());

        AppInfo appInfo = new AppInfo();
        appInfo.type = "yy-lingxi";
        appInfo.version = "1.0.0";
        HubbleStatisticsSDK.initSDK(app, appInfo, ReportMode.realTime);

        JsonObject event = null;
        for (int i = 0; i < 200 && event == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            synchronized (SdkBackend.HUBBLE_EVENTS) {
                for (JsonObject e : SdkBackend.HUBBLE_EVENTS) {
                    if (e.has("params") && e.getAsJsonObject("params").has("event_id")
                            && "6612727326926848".equals(e.getAsJsonObject("params").get("event_id").getAsString())) {
                        event = e;
                    }
                }
            }
        }
        assertTrue("event not uploaded", event != null);
        assertTrue(event.get("event_type").getAsString().equals("click"));
        assertTrue(event.getAsJsonObject("app").get("type").getAsString().equals("yy-lingxi"));
    }
}
