/*
 * Robolectric tests of speaking in room 9201: voice and video mic rolls, the student being picked
 * and then cut off, the video tile grid, and the read-aloud panel. setUp enters the room as
 * student 10086 with mic and camera permissions granted, waits for the student's login, then
 * connects a Teacher websocket client and waits for its login too. Tests send room messages as the
 * teacher and check which fragment sits in a container, the recorder's state, the server's
 * micQueue and the messages the teacher receives. tearDown closes the teacher, then the activity,
 * then the server.
 */
package com.baijiahulian.live.ui;

import com.ixtavan.ei.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.baijiahulian.live.ui.mentoring.MentoringActivity;
import com.baijiahulian.live.ui.microphone.VoiceMicrophoneFragment;
import com.baijiahulian.live.ui.startalk.StartTalkFragment;
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment;
import com.baijiahulian.live.ui.viewsupport.VideoGridView;
import com.baijiahulian.live.ui.viewsupport.VideoRenderView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.LiveBackend;
import liveroom.LiveRoomServer;

/** Speaking in the live room: the teacher's mic roll, the student's mic, video speak and read-aloud, on the room stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpeakJobsTest {

    private LiveRoomServer server;
    private ActivityController<MentoringActivity> controller;
    private Teacher teacher;

    /** Another user of the room: the teacher, on a plain websocket to the room server. */
    private static final class Teacher extends WebSocketClient {
        /**
         * onMessage runs on the websocket client's own thread while the test thread iterates this
         * list in last() and in streams, so a copy-on-write list keeps iteration from clashing
         * with appends.
         */
        final List<JsonObject> heard = new CopyOnWriteArrayList<>();

        Teacher(String url) {
            super(URI.create(url));
        }

        @Override public void onOpen(ServerHandshake handshake) {
            // Logs the teacher in as soon as the socket opens; setUp waits for the server to list
            // two users before any test sends messages.
            send("{\"message_type\":\"login_req\",\"user\":{\"id\":\"1\",\"number\":\"20001\",\"name\":\"Teacher Li\",\"type\":1}}");
        }
        @Override public void onMessage(String message) { heard.add(JsonParser.parseString(message).getAsJsonObject()); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }

        /**
         * body is appended after the message_type field, so it must start with a comma or be
         * empty. For example, send("microll_end_trigger", ",\"microll_id\":\"m1\"") sends
         * {"message_type":"microll_end_trigger","microll_id":"m1"}.
         */
        void send(String type, String body) {
            send("{\"message_type\":\"" + type + "\"" + body + "}");
        }

        /**
         * Scans every message heard and keeps overwriting the match, so it returns the most recent
         * message of that type, or null if none has arrived.
         */
        JsonObject last(String type) {
            JsonObject found = null;
            for (JsonObject o : heard) if (type.equals(o.get("message_type").getAsString())) found = o;
            return found;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend.LocalBackend.start();
        LiveSDK.init(LPConstants.LPDeployType.Test);
        server = LiveRoomServer.open();
        LiveBackend.Room room = LiveBackend.openRoom(9201L, "sign-9201", "Reading class");
        room.roomServer = server.url();
        room.chatServer = server.url();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the mic and camera checks pass; one test denies RECORD_AUDIO again.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Default parameters and a null enter listener: these tests watch the room itself, not the
        // loading callbacks.
        LiveSDKWithUI.enterRoom(app, 9201L, "sign-9201",
                new LiveSDKWithUI.LiveRoomUserModel("Zhang San", "", "10086", LPConstants.LPUserType.Student),
                new LiveSDKWithUI.LPRoomParam(), null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(MentoringActivity.class, intent).setup();
        // Waits for both the room object and the student's login on the server before the teacher
        // joins, so the teacher becomes the second user.
        waitFor(() -> controller.get().getLiveRoom() != null && server.users.size() == 1);
        teacher = new Teacher(server.url());
        // connectBlocking waits for the websocket handshake; the login sent in onOpen may still be
        // in flight, hence the wait below.
        teacher.connectBlocking();
        waitFor(() -> server.users.size() == 2);
    }

    @After
    public void tearDown() throws Exception {
        if (teacher != null) teacher.closeBlocking();
        if (controller != null) controller.pause().stop().destroy();
        server.stop(1000);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < Waits.BOUND_MS / 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Returns null when the container holds no fragment, which the tests read as a panel that has
     * closed.
     */
    private Fragment in(int containerId) {
        return controller.get().getSupportFragmentManager().findFragmentById(containerId);
    }

    @Test
    public void micRollQueuesTheStudentAndTheTeacherSeesTheQueue() throws Exception {
        // rolling_type 0 is expected to open the voice panel, VoiceMicrophoneFragment;
        // rolling_type 1 opens VideoSpeakFragment in the same container.
        teacher.send("microll_start_trigger", ",\"microll_id\":\"m1\",\"rolling_type\":0");
        waitFor(() -> in(IdRes.microll_container) instanceof VoiceMicrophoneFragment);
        Fragment panel = in(IdRes.microll_container);
        assertTrue(panel instanceof VoiceMicrophoneFragment);

        panel.getView().findViewById(IdRes.waitView).performClick();
        // Waits for an order update whose total has reached 1, not merely for any update, since an
        // earlier one may still report 0.
        waitFor(() -> teacher.last("microll_order_update") != null
                && teacher.last("microll_order_update").get("total").getAsInt() == 1);
        assertEquals(1, teacher.last("microll_order_update").get("total").getAsInt());
        assertEquals(List.of("10086"), server.micQueue);


        teacher.send("microll_end_trigger", ",\"microll_id\":\"m1\"");
        waitFor(() -> in(IdRes.microll_container) == null);
        assertNull(in(IdRes.microll_container));
    }

    @Test
    public void aRollOpensWithItsTitleAndTheQueueSoFar() throws Exception {
        teacher.send("microll_start_trigger", ",\"microll_id\":\"m6\",\"rolling_type\":0");
        waitFor(() -> in(IdRes.microll_container) instanceof VoiceMicrophoneFragment);
        android.widget.TextView title = in(IdRes.microll_container).getView().findViewById(IdRes.titleText);
        android.widget.TextView status = in(IdRes.microll_container).getView().findViewById(IdRes.statusText);
        // The status text is filled in after the panel appears, so the test waits for it to be
        // non-empty before reading it.
        waitFor(() -> status.length() > 0);
        assertEquals("语音上麦", title.getText().toString());
        assertEquals("前面0人排队", status.getText().toString());
        // a hand up when the roll ends is not counted in the next roll: the video roll's status, on its own panel
        in(IdRes.microll_container).getView().findViewById(IdRes.waitView).performClick();
        waitFor(() -> status.getText().toString().equals("已举手，前面还有0人"));
        assertEquals("已举手，前面还有0人", status.getText().toString());
        teacher.send("microll_end_trigger", ",\"microll_id\":\"m6\"");
        waitFor(() -> in(IdRes.microll_container) == null);
        // A fresh roll id with rolling_type 1 swaps the video panel into the container that the
        // voice panel has just left.
        teacher.send("microll_start_trigger", ",\"microll_id\":\"m7\",\"rolling_type\":1");
        waitFor(() -> in(IdRes.microll_container) instanceof VideoSpeakFragment);
        android.widget.TextView video = in(IdRes.microll_container).getView().findViewById(IdRes.video_speak_status_text);
        waitFor(() -> video.length() > 0);
        assertEquals("当前0人已举手", video.getText().toString());
    }

    @Test
    public void withoutTheMicPermissionTheHandIsNotRaisedAndThePermissionIsAsked() throws Exception {
        // Overrides the grant from setUp, so raising a hand must ask for the permission instead of
        // joining the queue.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        teacher.send("microll_start_trigger", ",\"microll_id\":\"m5\",\"rolling_type\":0");
        waitFor(() -> in(IdRes.microll_container) != null);
        in(IdRes.microll_container).getView().findViewById(IdRes.waitView).performClick();
        // The expected outcome is that nothing reaches the server, so there is no condition to
        // poll; a fixed pause followed by a looper run gives any wrongly sent request time to
        // arrive.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(server.micQueue.isEmpty());
        // Order updates with total 0 are allowed; only an update that counts someone in the queue
        // would mean the hand was raised.
        assertTrue(teacher.heard.stream().noneMatch(o -> "microll_order_update".equals(o.get("message_type").getAsString()) && o.get("total").getAsInt() > 0));
    }

    @Test
    public void pickedStudentOpensTheMicAndTheTeacherHearsIt() throws Exception {
        teacher.send("microll_start_trigger", ",\"microll_id\":\"m2\",\"rolling_type\":0");
        waitFor(() -> in(IdRes.microll_container) != null);
        Fragment panel = in(IdRes.microll_container);
        panel.getView().findViewById(IdRes.waitView).performClick();
        waitFor(() -> server.micQueue.contains("10086"));

        // Picking the queued student in mode 1 is expected to make the student's recorder attach
        // audio and publish, send microll_pick back to the teacher, and take the student off the
        // server's queue.
        teacher.send("microll_pick_req", ",\"student_num\":\"10086\",\"mode\":1");
        waitFor(() -> controller.get().getLiveRoom().getRecorder().isAudioAttached()
                && teacher.last("microll_pick") != null);
        assertTrue(controller.get().getLiveRoom().getRecorder().isAudioAttached());
        assertTrue(controller.get().getLiveRoom().getRecorder().isPublishing());
        assertEquals("10086", teacher.last("microll_pick").get("student_num").getAsString());
        assertTrue(server.micQueue.isEmpty());
    }

    @Test
    public void teacherTakingTheMicBackStopsTheStudentsPublish() throws Exception {
        teacher.send("microll_start_trigger", ",\"microll_id\":\"m4\",\"rolling_type\":0");
        waitFor(() -> in(IdRes.microll_container) != null);
        in(IdRes.microll_container).getView().findViewById(IdRes.waitView).performClick();
        waitFor(() -> server.micQueue.contains("10086"));
        teacher.send("microll_pick_req", ",\"student_num\":\"10086\",\"mode\":1");
        waitFor(() -> controller.get().getLiveRoom().getRecorder().isPublishing());
        assertTrue(controller.get().getLiveRoom().getRecorder().isPublishing());

        // Turning off both audio and video for number 10086 is expected to stop the student's
        // publish and detach the audio.
        teacher.send("media_remote_control_trigger",
                ",\"user\":{\"id\":\"0\",\"number\":\"10086\"},\"audio_on\":false,\"video_on\":false,\"speak_state\":1");
        waitFor(() -> !controller.get().getLiveRoom().getRecorder().isPublishing());
        assertFalse(controller.get().getLiveRoom().getRecorder().isPublishing());
        assertFalse(controller.get().getLiveRoom().getRecorder().isAudioAttached());
        // off the mic, the voice panel reads the queue as it stands, no longer a raised hand
        android.widget.TextView status = in(IdRes.microll_container).getView().findViewById(IdRes.statusText);
        waitFor(() -> !status.getText().toString().contains("已举手"));
        assertFalse(status.getText().toString(), status.getText().toString().contains("已举手"));
        // the coloured part of the status is the number of people ahead
        android.text.Spanned line = (android.text.Spanned) status.getText();
        // The cast needs the status text to be set as styled text, and the test takes the first
        // colour span in it.
        Object span = line.getSpans(0, line.length(), android.text.style.ForegroundColorSpan.class)[0];
        // Stripping every non-digit leaves just the count, so the span must cover exactly those
        // digits. For example, in "前面0人排队" the digits are "0", so the span must start and end
        // around that "0".
        assertEquals(line.toString(), line.toString().replaceAll("\\D", ""), line.subSequence(line.getSpanStart(span), line.getSpanEnd(span)).toString());
    }

    @Test
    public void pickedInAVideoRollTheStudentsOwnTileJoinsTheGrid() throws Exception {
        teacher.send("microll_start_trigger", ",\"microll_id\":\"m3\",\"rolling_type\":1");
        waitFor(() -> in(IdRes.microll_container) instanceof VideoSpeakFragment);
        Fragment panel = in(IdRes.microll_container);
        assertTrue(panel instanceof VideoSpeakFragment);
        // The video panel has its own wait view, separate from the voice panel's waitView.
        panel.getView().findViewById(IdRes.video_speak_microll_wait_view).performClick();
        waitFor(() -> server.micQueue.contains("10086"));

        teacher.send("microll_pick_req", ",\"student_num\":\"10086\",\"mode\":1");
        ViewGroup container = panel.getView().findViewById(IdRes.video_speak_container);
        // The grid may be added to the container after the pick, so grid(container) is checked for
        // null before its children are counted.
        waitFor(() -> grid(container) != null && grid(container).getChildCount() > 0);
        // The student's own tile is expected as the first child of the grid, along with video
        // being attached to the recorder.
        assertTrue(grid(container).getChildAt(0) instanceof VideoRenderView);
        assertTrue(controller.get().getLiveRoom().getRecorder().isVideoAttached());
        assertTrue(controller.get().getLiveRoom().getRecorder().isPublishing());
        // speaking now, the status claims no place in the queue; the tile's name reads on its label
        android.widget.TextView status = panel.getView().findViewById(IdRes.video_speak_status_text);
        waitFor(() -> !status.getText().toString().contains("已举手"));
        assertFalse(status.getText().toString(), status.getText().toString().contains("已举手"));
        com.ixtavan.ei.Rows.assertReadsOn(((VideoRenderView) grid(container).getChildAt(0)).getTvName(), DrawableRes.video_name_background);

        // the teacher closes the student's mic: the tile leaves and the status reads the queue, no longer 连麦中
        teacher.send("media_remote_control_trigger",
                ",\"user\":{\"id\":\"0\",\"number\":\"10086\"},\"audio_on\":false,\"video_on\":false,\"speak_state\":1");
        waitFor(() -> grid(container).getChildCount() == 0 && !status.getText().toString().contains("连麦中"));
        assertEquals(0, grid(container).getChildCount());
        assertFalse(status.getText().toString(), status.getText().toString().contains("连麦中"));
    }

    @Test
    public void aGridOfFiveTilesKeepsEachRowInside() {
        VideoGridView grid = new VideoGridView(controller.get(), Robolectric.buildAttributeSet()
                .addAttribute(com.zenberix.livecore.R.attr.lr_spacing, "8px").build());
        for (int i = 0; i < 5; i++) grid.addView(new View(controller.get()));
        grid.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        // Measure and layout run synchronously here, so the children's bounds can be read right
        // away without a looper run.
        grid.layout(0, 0, 360, 480);
        assertTrue("the fifth tile ends at " + grid.getChildAt(4).getBottom(), grid.getChildAt(4).getBottom() <= 480);
    }

    /**
     * Looks only at direct children of the container and returns the first VideoGridView, or null
     * if the grid has not been added yet.
     */
    private static VideoGridView grid(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof VideoGridView) return (VideoGridView) container.getChildAt(i);
        }
        return null;
    }

    @Test
    public void readAloudInvitationOpensThePanelUntilTheClassEnds() throws Exception {
        // A broadcast with the key "chant_invite" is expected to open StartTalkFragment in its own
        // container.
        teacher.send("broadcast_send", ",\"key\":\"chant_invite\",\"value\":{}");
        waitFor(() -> in(IdRes.start_talk_container) instanceof StartTalkFragment);
        assertTrue(in(IdRes.start_talk_container) instanceof StartTalkFragment);

        // An empty body sends a bare {"message_type":"class_end_trigger"}, which is expected to
        // close the read-aloud panel.
        teacher.send("class_end_trigger", "");
        waitFor(() -> in(IdRes.start_talk_container) == null);
        // The instanceof check is also false when the container is empty, so this passes whether
        // the panel is removed or replaced.
        assertFalse(in(IdRes.start_talk_container) instanceof StartTalkFragment);
    }
}
