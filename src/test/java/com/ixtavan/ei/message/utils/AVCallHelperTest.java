package com.ixtavan.ei.message.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.enums.AVCallType;
import com.ixtavan.ei.library.utils.ActivityUtils;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.extension.AVCallCreateAttachment;
import com.netease.nim.uikit.business.session.activity.AudioVideoCallActivity;
import com.netease.nim.uikit.business.session.activity.AudioVideoCallTest;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zenberix.live.infs.net.lightning.LTAgent;
import com.zenberix.live.infs.net.lightning.model.SetOption;
import com.zenberix.live.videomeeting.utils.SharedPreferencesUtil;
import com.zenberix.live.videomeeting.model.SessionUserModel;
import com.zenberix.live.videomeeting.model.UserRole;
import com.zenberix.live.videomeeting.model.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

import kotlin.Unit;
import lightning.LightningServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A call message opens the call screen, the callee answers; a second call meanwhile is answered busy. */
@RunWith(RobolectricTestRunner.class)
public class AVCallHelperTest {

    private static final String ME = "ei10001";

    /** The caller's phone rings this user: both stand in the session's users on the signalling server. */
    private static void ring(LTAgent phone, String sessionId, String caller) {
        String users = "sessions/" + sessionId + "/users/";
        phone.document(users + caller).set(new SessionUserModel(caller, caller, "", UserState.Waiting.getType(),
                UserRole.Speaker.getType(), true, false, 0L, ""), SetOption.OVERWRITE, Collections.emptyList(), r -> Unit.INSTANCE);
        phone.document(users + ME).set(new SessionUserModel(ME, ME, "", UserState.Waiting.getType(),
                UserRole.Participant.getType(), false, false, 0L, ""), SetOption.OVERWRITE, Collections.emptyList(), r -> Unit.INSTANCE);
        Waits.until(() -> LightningServer.document("sessions/" + sessionId + "/users", ME) != null);
        AVCallCreateAttachment call = new AVCallCreateAttachment();
        call.setCallType(AVCallCreateAttachment.AUDIO_CALL_TYPE);
        call.setSessionId(sessionId);
        call.setSendId(caller);
        call.setReceiveIds(Collections.singletonList(ME));
        StandInIM.send(caller, MessageBuilder.createCustomMessage(ME, SessionTypeEnum.P2P, call));
    }

    @Test
    public void callMessageOpensTheCallScreenAndASecondCallHearsBusy() throws Exception {
        Application app = AudioVideoCallTest.signIn(ME);
        Robolectric.buildActivity(Activity.class).setup();  // the app is in front
        LTAgent phone = new LTAgent();
        phone.setServerUrl(LightningServer.start());
        phone.connect();

        String first = "call-" + System.nanoTime();
        ring(phone, first, "ei10002");
        Intent[] opened = new Intent[1];
        Waits.until(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(opened[0]);
        assertEquals(AudioVideoCallActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(AVCallType.Audio1v1SessionReceive, opened[0].getSerializableExtra("meeting_type"));
        assertEquals(first, opened[0].getStringExtra("session_id"));

        // the callee answers on the call screen
        AudioVideoCallActivity screen = Robolectric.buildActivity(AudioVideoCallActivity.class, opened[0]).setup().get();
        String users = "sessions/" + first + "/users";
        // an audio call has one answer button, the one with the audio icon
        Waits.until(() -> screen.findViewById(R.id.meeting_control_bottom_answer_video_answer).isShown());
        screen.findViewById(R.id.meeting_control_bottom_answer_video_answer).performClick();
        Waits.until(() -> AudioVideoCallTest.status(users, ME) == UserState.Online.getType());
        assertEquals(UserState.Online.getType(), AudioVideoCallTest.status(users, ME));

        // a second caller meanwhile: this user is marked busy in that session
        String second = "call-" + System.nanoTime();
        ring(phone, second, "ei10003");
        Waits.until(() -> AudioVideoCallTest.status("sessions/" + second + "/users", ME) == UserState.Busy.getType());
        assertEquals(UserState.Busy.getType(), AudioVideoCallTest.status("sessions/" + second + "/users", ME));

        // the first caller hangs up: the callee's call ends too
        phone.document(users + "/ei10002").update(Collections.singletonMap("status", UserState.Offline.getType()),
                Collections.emptyList(), r -> Unit.INSTANCE);
        Waits.until(screen::isFinishing);
        assertTrue(screen.isFinishing());
        phone.disconnect();
    }

    @Test
    public void backInTheForegroundARunningCallOpensItsScreen() throws Exception {
        Application app = AudioVideoCallTest.signIn(ME);
        LTAgent phone = new LTAgent();
        phone.setServerUrl(LightningServer.start());
        phone.connect();
        // a call running: both on the line, its session id where the call SDK keeps it while connected
        String running = "call-" + System.nanoTime();
        String users = "sessions/" + running + "/users/";
        phone.document(users + "ei10002").set(new SessionUserModel("ei10002", "ei10002", "", UserState.Online.getType(),
                UserRole.Speaker.getType(), true, false, 0L, ""), SetOption.OVERWRITE, Collections.emptyList(), r -> Unit.INSTANCE);
        phone.document(users + ME).set(new SessionUserModel(ME, ME, "", UserState.Online.getType(),
                UserRole.Participant.getType(), true, true, 0L, ""), SetOption.OVERWRITE, Collections.emptyList(), r -> Unit.INSTANCE);
        Waits.until(() -> LightningServer.document("sessions/" + running + "/users", ME) != null);
        SharedPreferencesUtil.getInstance().putData(app, "MeetingSessionId", running);

        // the app comes back to the foreground (the earlier tests' screens were never stopped: no screen is counted started)
        Field started = ActivityUtils.class.getDeclaredField("sForegroundCount");
        started.setAccessible(true);
        started.setInt(ActivityUtils.getInstance(), 0);
        Robolectric.buildActivity(Activity.class).setup();
        Intent[] opened = new Intent[1];
        Waits.until(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(opened[0]);
        assertEquals(AudioVideoCallActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(running, opened[0].getStringExtra("session_id"));

        // the screen restored: the timer runs, and as it grows it moves neither the switch-camera button
        // nor anything onto the callee's picture
        AudioVideoCallActivity screen = Robolectric.buildActivity(AudioVideoCallActivity.class, opened[0]).setup().get();
        android.widget.TextView timer = screen.findViewById(R.id.meeting_control_top_time);
        android.view.View camera = screen.findViewById(R.id.meeting_control_top_switch_camera);
        Waits.until(() -> timer.isShown() && timer.length() > 0 && camera.isShown());
        android.graphics.Rect before = onScreen(camera);
        timer.setText("01:00:00");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("the switch-camera button moved as the timer grew", before, onScreen(camera));
        for (int id : new int[] {R.id.meeting_control_top_time, R.id.small_window_video, R.id.meeting_video_view_1v1_aratar}) {
            android.view.View other = screen.findViewById(id);
            if (other != null && other.isShown()) assertFalse(android.graphics.Rect.intersects(onScreen(camera), onScreen(other)));
        }
        // this user hangs up, so no later call finds the line busy; the caller stays on the line: its leaving
        // would end the restore's session in a later test
        screen.findViewById(R.id.meeting_control_bottom_sender_hang_up).performClick();
        Waits.until(screen::isFinishing);
    }

    private static android.graphics.Rect onScreen(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
