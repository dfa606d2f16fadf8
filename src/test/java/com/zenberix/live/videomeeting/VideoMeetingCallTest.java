/*
 * Plays a call from the caller's side. VideoMeetingService is bound through Robolectric, and a
 * session with a speaker and one participant is created through WzzbVideoMeetingSDK and loaded.
 * The test checks the user documents written to the LightningServer and that the start bell rings.
 * A separate LTAgent then writes Busy to the callee's document, and the session must end with the
 * responder-busy reason, ring the end bell and leave the SDK out of session. Callback results are
 * kept in AtomicReferences, and waitFor idles the main looper while it polls.
 */
package com.zenberix.live.videomeeting;

import com.ixtavan.ei.Waits;
import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.zenberix.live.infs.net.lightning.LTAgent;
import com.zenberix.live.videomeeting.callback.OnCreateSessionCallback;
import com.zenberix.live.videomeeting.callback.OnSessionStateChangeCallback;
import com.zenberix.live.videomeeting.callback.Reason;
import com.zenberix.live.videomeeting.model.SessionUserModel;
import com.zenberix.live.videomeeting.model.UserRole;
import com.zenberix.live.videomeeting.model.UserState;
import com.zenberix.live.videomeeting.service.VideoMeetingService;
import com.zenberix.live.videomeeting.session.Session;
import com.zenberix.live.videomeeting.session.SessionImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import lightning.LightningServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A call from the caller's side: the session is set up on the signalling server, and the callee's busy answer ends it. */
@RunWith(RobolectricTestRunner.class)
public class VideoMeetingCallTest {

    private static void waitFor(BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + Waits.BOUND_MS;
        // Idles the main looper before each 20 ms sleep so callbacks posted there run; the final
        // assert fails if the check never held within Waits.BOUND_MS.
        while (!check.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(check.getAsBoolean());
    }

    private static SessionUserModel user(String number, String name, int role) {
        // Each user starts in the Waiting state, with the remaining fields fixed.
        return new SessionUserModel(number, name, "", UserState.Waiting.getType(), role, false, false, 0L, "");
    }

    @Test
    public void calleeBusyEndsTheCallersSession() throws Exception {
        backend.LocalBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the session is set up, so checks for camera and microphone permission
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoMeetingService service = Robolectric.setupService(VideoMeetingService.class);
        Intent bind = new Intent(app, VideoMeetingService.class);
        // Binding with this exact intent now returns the running service's binder, as the system
        // would.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, VideoMeetingService.class),
                service.onBind(bind));

        SessionUserModel me = user("10001", "张三", UserRole.Speaker.getType());
        List<SessionUserModel> users = new ArrayList<>();
        users.add(me);
        users.add(user("10002", "李四", UserRole.Participant.getType()));
        // The caller is the speaker and is listed in the users together with the callee.
        Session session = WzzbVideoMeetingSDK.createSessionWithSpeaker(app, "32702", Session.SessionType.AudioSession.getType(),
                me, users, new HashMap<>(), "AB1234");
        AtomicReference<String> created = new AtomicReference<>();
        AtomicReference<Reason> ended = new AtomicReference<>();
        // Both callbacks are set before load, so neither the creation result nor a later end can
        // be missed.
        session.setOnCreateSessionCallback(new OnCreateSessionCallback() {
            @Override public void onCreateSessionSuccess(String sessionId) { created.set(sessionId); }
            @Override public void onCreateSessionFailed(String msg) { created.set("failed: " + msg); }
        });
        session.setOnSessionStateChangeCallback(new OnSessionStateChangeCallback() {
            @Override public void onSessionStart(String sessionId) { }
            @Override public void onSessionEnd(String sessionId, long duration, Reason reason) { ended.set(reason); }
        });
        ((SessionImpl) session).load();
        waitFor(() -> created.get() != null);
        assertTrue("the start bell rings", com.zenberix.live.videomeeting.utils.PlayMediaUtil.INSTANCE.isPlaying());
        String sessionId = created.get();
        // The id handed to the callback matches the one the session itself reports.
        assertEquals(session.getSessionId(), sessionId);
        assertTrue(WzzbVideoMeetingSDK.Companion.isInSession());
        // The callee's document sits under the session's users collection, keyed by its user
        // number, and must still be Waiting.
        JsonObject callee = LightningServer.document("sessions/" + sessionId + "/users", "10002");
        assertNotNull(callee);
        assertEquals(UserState.Waiting.getType(), callee.get("status").getAsInt());
        // The speaker document may show up after creation succeeds, so the test waits for it
        // rather than reading it at once.
        waitFor(() -> LightningServer.document("sessions/" + sessionId + "/users", "speaker") != null);
        assertEquals("10001", LightningServer.document("sessions/" + sessionId + "/users", "speaker").get("speakerId").getAsString());

        // The callee's phone answers busy through the same signalling server.
        LTAgent calleePhone = new LTAgent();
        // A second connection to the same server, acting as the callee's phone.
        calleePhone.setServerUrl(LightningServer.start());
        calleePhone.connect();
        Map<String, Object> busy = new HashMap<>();
        busy.put("status", UserState.Busy.getType());
        // The update writes only the status field, turning the callee from Waiting to Busy.
        calleePhone.document("sessions/" + sessionId + "/users/10002").update(busy, Collections.emptyList(), r -> Unit.INSTANCE);
        waitFor(() -> ended.get() != null);
        // The callee's Busy status ends the session with CallEndTypeResponderBusy rather than any
        // other reason.
        assertEquals(Reason.CallEndTypeResponderBusy, ended.get());
        // The end bell may start after the end callback fires, so the test waits for it before
        // asserting.
        waitFor(() -> com.zenberix.live.videomeeting.utils.PlayMediaUtil.INSTANCE.isPlaying());
        assertTrue("the end bell rings", com.zenberix.live.videomeeting.utils.PlayMediaUtil.INSTANCE.isPlaying());
        assertTrue(!WzzbVideoMeetingSDK.Companion.isInSession());
        calleePhone.disconnect();
    }
}
