/*
 * Robolectric tests that place a one-to-one voice call from AudioVideoCallActivity. signIn
 * prepares the app and binds VideoMeetingService, and voiceCall builds the intent the call screen
 * is started with. Each call's state lives in LightningServer documents under
 * sessions/<sessionId>/users, one per account with a numeric status, and every invite the app
 * sends is recorded in MessageBackend.avCalls. The tests play the callee by writing its status
 * through an LTAgent, then read the caller's status, the screens and the chat list to see how the
 * app reacted. One call is answered, adds a colleague and is hung up; the other is refused.
 */
package com.netease.nim.uikit.business.session.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.enums.AVCallType;
import com.ixtavan.ei.contact.ContactJobsTest;
import com.ixtavan.ei.contact.ui.SelectContactHomeActivity;
import com.ixtavan.ei.contact.ui.SelectContactOrganizationActivity;
import com.ixtavan.ei.host.ProgramStart;
import com.ixtavan.ei.library.utils.ActivityUtils;
import com.ixtavan.ei.main.MainActivity;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.extension.AVCallP2PAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zenberix.live.infs.net.lightning.LTAgent;
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK;
import com.zenberix.live.videomeeting.model.UserState;
import com.zenberix.live.videomeeting.service.VideoMeetingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import backend.MessageBackend;
import kotlin.Unit;
import lightning.LightningServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A call from the call screen, met by the callee's phone on the signalling stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioVideoCallTest {

    /**
     * ME places the calls; PEER is registered as "Chen Mo", the name later matched in the Messages
     * list.
     */
    private static final String ME = "ei10001";
    private static final String PEER = "ei10002";

    /** Signs in and binds the meeting service as Android does (Robolectric binds no manifest service by itself). */
    public static Application signIn(String me) throws Exception {
        backend.LocalBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // ARouter is set up once per JVM and keeps the first test's Application: point it at this one
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        // The field is static, so it is set with a null target.
        context.set(null, app);
        // Camera and microphone are granted up front, so the call screen does not stop to ask for
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        StandInIM.reset();
        StandInIM.registerAccount(PEER, "Chen Mo", null);
        SignIn.as(me, "Lin Xiao");
        // setupService creates the service; the mapping makes bindService with this intent return
        // that service's binder, which Robolectric would not do for a manifest service on its own.
        VideoMeetingService service = Robolectric.setupService(VideoMeetingService.class);
        Intent bind = new Intent(app, VideoMeetingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, VideoMeetingService.class), service.onBind(bind));
        return app;
    }

    /** The call screen's intent for a voice call to the peer, as the chat opens it. */
    private static Intent voiceCall(Application app) {
        // The extras carry the call type, the peer account, the P2P session type and the list of
        // accounts to ring.
        return new Intent(app, AudioVideoCallActivity.class)
                .putExtra("meeting_type", AVCallType.Audio1v1SessionSend)
                .putExtra("account", PEER)
                .putExtra("type", SessionTypeEnum.P2P.getValue())
                .putStringArrayListExtra("user_im_code_list", new ArrayList<>(Collections.singletonList(PEER)));
    }

    /**
     * Reads the numeric "status" field of one user's document, to be compared with UserState
     * types.
     */
    public static int status(String users, String number) {
        return LightningServer.document(users, number).get("status").getAsInt();
    }

    @Test
    public void callerMeetsCalleeThenHangsUp() throws Exception {
        Application app = signIn(ME);
        Intent call = voiceCall(app);
        // Earlier tests may have recorded invites, so this count is the offset: invites is this
        // call's first entry and invites + 1 the next.
        int invites = MessageBackend.avCalls().size();
        // the callee's name and avatar are known (the chat or the homepage fetched them)
        NimUIKit.getUserInfoProvider().getUserInfoAsync(PEER, (success, info, code) -> { });
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo(PEER) != null);
        // the screens follow each other as the program's start moves them; the app's started ones never all stop
        int[] started = {0, Integer.MAX_VALUE};
        AudioVideoCallActivity[] resumed = new AudioVideoCallActivity[1];
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) { started[0]++; }
            public void onActivityStopped(Activity a) { started[1] = Math.min(started[1], --started[0]); }
            // The call screen is created by the framework from startActivity, so the instance is
            // caught here when it resumes.
            public void onActivityResumed(Activity a) { if (a instanceof AudioVideoCallActivity) resumed[0] = (AudioVideoCallActivity) a; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityPaused(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        shadowOf(app).clearNextStartedActivities();
        // NEW_TASK is required when starting an activity from the Application, which is not an
        // Activity context.
        app.startActivity(call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ProgramStart.settle(100);
        AudioVideoCallActivity screen = resumed[0];

        // the session stands on the signalling server, the backend is asked to invite the callee
        Waits.until(() -> MessageBackend.avCalls().size() > invites);
        // The first invite after the baseline is this call's: receiveId lists the callee, and
        // sessionId names the documents' path.
        Map<String, Object> invite = MessageBackend.avCalls().get(invites);
        assertEquals(Collections.singletonList(PEER), invite.get("receiveId"));
        String users = "sessions/" + invite.get("sessionId") + "/users";
        // Before the callee answers, its status is Waiting.
        assertEquals(UserState.Waiting.getType(), status(users, PEER));
        assertTrue(WzzbVideoMeetingSDK.Companion.isInSession());

        // the call's notification, kept by the foreground service
        Intent notify;
        // Skips other started services until the ForegroundNotificationService intent turns up; if
        // there is none the loop ends on null, which the assertion catches.
        do {
            notify = shadowOf(app).getNextStartedService();
        } while (notify != null && !ForegroundNotificationService.class.getName().equals(notify.getComponent().getClassName()));
        assertNotNull(notify);
        // The service is not run by itself, so it is built from the captured intent and sent
        // onStartCommand, which posts its foreground notification.
        ForegroundNotificationService service = Robolectric.buildService(ForegroundNotificationService.class, notify)
                .create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.message_audio_call_notification_tips), shown.extras.getString(Notification.EXTRA_TEXT));

        // the callee's phone answers
        LTAgent callee = new LTAgent();
        callee.setServerUrl(LightningServer.start());
        callee.connect();
        // Writing Online to the callee's own document signals the answer; the caller is then
        // expected to mark itself Online too.
        callee.document(users + "/" + PEER).update(Collections.singletonMap("status", UserState.Online.getType()),
                Collections.emptyList(), r -> Unit.INSTANCE);
        Waits.until(() -> status(users, ME) == UserState.Online.getType());
        assertEquals(UserState.Online.getType(), status(users, ME));

        // invite: member management > 邀请 opens the contact picker, whose OK hands the chosen colleague to the call screen
        screen.findViewById(R.id.meeting_control_bottom_sender_member_management).performClick();
        View inviteButton = screen.findViewById(R.id.activity_administer_button_invite);
        (inviteButton.isShown() ? inviteButton : screen.findViewById(R.id.activity_administer_button_common_user_invite)).performClick();
        ProgramStart.settle(100);
        SelectContactHomeActivity picker = (SelectContactHomeActivity) ActivityUtils.getInstance().getTopActivity();
        picker.findViewById(com.ixtavan.ei.contact.R.id.selectOrganization).performClick();
        ProgramStart.settle(100);
        SelectContactOrganizationActivity departments = (SelectContactOrganizationActivity) ActivityUtils.getInstance().getTopActivity();
        // The assertions below expect the colleague ticked in Finance to be ei10003.
        ContactJobsTest.tickBox(departments, "Finance", "D13");
        // OK on the Departments page closes both picker screens at once
        departments.findViewById(com.ixtavan.ei.contact.R.id.totalSelectCountTextView).performClick();
        // Ends only once the colleague has a document in the session and a second invite has been
        // recorded.
        Waits.until(() -> { ProgramStart.settle(100); return LightningServer.document(users, "ei10003") != null && MessageBackend.avCalls().size() > invites + 1; });
        ProgramStart.settle(500);
        assertTrue("the pickers close and the same call screen is back", picker.isFinishing() && departments.isFinishing()
                && ActivityUtils.getInstance().getTopActivity() == screen && MessageBackend.avCalls().size() == invites + 2);
        // started[1] above 0 means the count of started screens never reached zero while the
        // pickers closed.
        assertTrue("the app's started screens fell to none between two of them", started[1] > 0);
        assertEquals(UserState.Waiting.getType(), status(users, "ei10003"));
        assertEquals(Collections.singletonList("ei10003"), MessageBackend.avCalls().get(invites + 1).get("receiveId"));

        // hang-up: the caller leaves, the screen closes and the chat gets the call's end record
        screen.findViewById(R.id.meeting_control_bottom_sender_hang_up).performClick();
        Waits.until(() -> { ProgramStart.settle(100); return screen.isFinishing(); });
        assertTrue(screen.isFinishing());
        assertFalse(WzzbVideoMeetingSDK.Companion.isInSession());
        // After hang-up the caller's document is either gone or no longer Online.
        assertTrue(LightningServer.document(users, ME) == null || status(users, ME) != UserState.Online.getType());
        RecentContact chat = null;
        // Scans the recent chats for PEER, whose last message should be the call's end record with
        // an AVCallP2PAttachment.
        for (RecentContact c : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            if (PEER.equals(c.getContactId())) chat = c;
        }
        assertNotNull(chat);
        assertTrue(chat.getAttachment() instanceof AVCallP2PAttachment);
        // the Messages tab's row for the chat says what the record was
        RecyclerView sessions = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.recyclerView);
        Waits.until(() -> { ProgramStart.settle(100); return sessions.getChildCount() > 0; });
        String digest = null;
        for (int i = 0; i < sessions.getChildCount(); i++) {
            View row = sessions.getChildAt(i);
            // The row is matched by the name given to PEER when it was registered.
            if ("Chen Mo".contentEquals(((TextView) row.findViewById(R.id.tv_nickname)).getText())) {
                digest = ((TextView) row.findViewById(R.id.tv_message)).getText().toString();
            }
        }
        assertEquals("[语音通话]", digest);
        callee.disconnect();
    }

    @Test
    public void aCallTheCalleeRefusesEndsSayingSo() throws Exception {
        Application app = signIn(ME);
        int invites = MessageBackend.avCalls().size();
        app.startActivity(voiceCall(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ProgramStart.settle(100);
        // The top activity right after settling is taken to be the call screen and watched from
        // here on.
        Activity screen = ActivityUtils.getInstance().getTopActivity();
        Waits.until(() -> MessageBackend.avCalls().size() > invites);
        String users = "sessions/" + MessageBackend.avCalls().get(invites).get("sessionId") + "/users";

        // the callee's phone refuses: the call ends and the screen says why
        LTAgent callee = new LTAgent();
        callee.setServerUrl(LightningServer.start());
        callee.connect();
        // Offline written by the callee counts as a refusal; the caller should finish and show the
        // reason in meeting_toast.
        callee.document(users + "/" + PEER).update(Collections.singletonMap("status", UserState.Offline.getType()),
                Collections.emptyList(), r -> Unit.INSTANCE);
        Waits.until(() -> { ProgramStart.settle(100); return screen.isFinishing(); });
        // The text is read after the screen finishes, since the toast view still holds it.
        assertEquals("对方拒绝了你的通话请求", ((TextView) screen.findViewById(R.id.meeting_toast)).getText().toString());
        callee.disconnect();
    }
}
