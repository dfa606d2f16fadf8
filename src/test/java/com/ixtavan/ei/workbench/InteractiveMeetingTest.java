/*
 * Drives a broadcast meeting's interactive room against a local live-room server, focusing on the
 * speak queue. Before each test, setup seeds an ongoing meeting, makes the signed-in user a
 * participant through the shared joinAs, and connects a teacher client over a websocket. Each test
 * then enters the room through the meeting list. The teacher's messages (media publish, speak
 * invite) change the speak queue, whose tiles the tests read by child position. The server's users
 * and media maps show what the app itself sent. Setup and teardown share the server, teacher and
 * controller fields.
 */
package com.ixtavan.ei.workbench;

import static com.ixtavan.ei.workbench.MeetingJobsTest.openMeetings;
import static com.ixtavan.ei.workbench.MeetingJobsTest.row;
import static com.ixtavan.ei.workbench.MeetingJobsTest.seed;
import static com.ixtavan.ei.workbench.MeetingJobsTest.subjects;
import static com.ixtavan.ei.workbench.MeetingJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.interactive.InteractiveActivity;
import com.baijiahulian.live.ui.interactive.interactiveview.InteractiveView;
import com.baijiahulian.live.ui.viewsupport.VideoRenderView;
import com.google.gson.JsonObject;
import com.ixtavan.ei.workbench.meeting.view.VideoMeetingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import backend.LiveBackend;
import backend.LocalBackend;
import backend.WorkbenchBackend;
import liveroom.LiveRoomServer;

/** A broadcast meeting (video type 1) entered from the meeting list: the interactive room's speaker queue. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveMeetingTest {
    /**
     * The teacher's user object, spliced verbatim into each publish message so the room ties the
     * media to the teacher's id "1".
     */
    private static final String TEACHER = "{\"id\":\"1\",\"number\":\"20001\",\"name\":\"Teacher Li\",\"type\":1}";
    private LiveRoomServer server;
    private InteractiveRoomJobsTest.Other teacher;
    private ActivityController<InteractiveActivity> controller;
    private String subject;
    private String id;

    @Before
    public void broadcastMeeting() throws Exception {
        LocalBackend.start();
        new MeetingJobsTest().signIn();
        subject = "I-" + System.nanoTime();
        // A start five minutes in the past makes the meeting ongoing when the list is opened.
        id = seed(subject, System.currentTimeMillis() - 5 * 60_000L, 2);
        JsonObject meeting = null;
        // Picks the seeded meeting out of the backend's list by id, because its roomId locates the
        // room. If nothing matches, meeting stays null and the roomId lookup below throws.
        for (JsonObject m : WorkbenchBackend.meetings()) if (id.equals(m.get("id").getAsString())) meeting = m;
        // Role 0 joins the user as a student.
        InteractiveRoomJobsTest.joinAs(id, subject, 0);
        // the ongoing meeting's room, which the stand-in opened as it went live
        server = LiveBackend.ROOMS.get(Long.parseLong(meeting.get("roomId").getAsString())).server;
        teacher = new InteractiveRoomJobsTest.Other(server.url(), TEACHER);
        // Waits until only the teacher's login is counted, so the user's own connections raise the
        // count later.
        until(() -> server.users.size() == 1);
    }

    @After
    public void leave() throws Exception {
        // The controller is null when a test fails before entering. Taking the activity through
        // pause, stop and destroy first lets it leave while the server still runs.
        if (controller != null) controller.pause().stop().destroy();
        teacher.closeBlocking();
        server.stop(1000);
    }

    /**
     * Has the teacher announce a media publish with the given audio and video flags, pointing at
     * this room server's own port. Publishing with both flags off is how a speaker leaves the
     * stage.
     */
    private void publish(boolean audio, boolean video) {
        teacher.send("{\"message_type\":\"media_publish_trigger\",\"user\":" + TEACHER + ",\"audio_on\":" + audio
                + ",\"video_on\":" + video + ",\"publish_server\":{\"ip_addr\":\"localhost\",\"port\":" + server.getPort() + "}}");
    }

    /**
     * Opens the meeting list, taps the seeded meeting's enter button and builds the room from the
     * started intent. It stops after create so the loading view can be checked before the room has
     * loaded.
     */
    private InteractiveActivity enter() {
        VideoMeetingActivity page = openMeetings();
        until(() -> subjects(page).contains(subject));
        row(page, subject).findViewById(R.id.tv_meeting_enter_common_room).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(InteractiveActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(InteractiveActivity.class, intent).create();
        // the loading shows while the room loads
        assertNotNull(controller.get().findViewById(IdRes.INTERACTIVE_LOADING_PROGRESS));
        // Finishes the lifecycle; visible() comes last and attaches the window, so lookups see the
        // laid-out room.
        controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    /**
     * A tile's name is the text of its last child; for the teacher's tile that is the teacher's
     * display name.
     */
    private static String name(ViewGroup queue, int i) {
        ViewGroup tile = (ViewGroup) queue.getChildAt(i);
        return ((TextView) tile.getChildAt(tile.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void enteringShowsTheLoadingThenTheTeachersTileAndWhenInvitedTheUsersOwn() {
        // Publishing before entering puts the teacher's stream on the server before the room
        // loads, so the tile has to come from the room's initial state, not a live message.
        publish(true, true);
        until(() -> server.media.containsKey("1"));
        InteractiveActivity room = enter();
        until(() -> room.findViewById(IdRes.SPEAK_QUEUE_CONTAINER) != null && ((ViewGroup) room.findViewById(IdRes.SPEAK_QUEUE_CONTAINER)).getChildCount() == 1);
        ViewGroup queue = room.findViewById(IdRes.SPEAK_QUEUE_CONTAINER);
        assertTrue(queue.getChildAt(0) instanceof VideoRenderView);
        assertEquals("Teacher Li", name(queue, 0));
        assertTrue(((InteractiveView) room.findViewById(IdRes.activityInteractiveView)).getLiveRoom().getPlayer().isVideoPlaying("1"));
        assertNull(room.findViewById(IdRes.INTERACTIVE_LOADING_PROGRESS));

        // invited to speak, the user's own tile joins the queue and the microphone is published
        String self = null;
        // The server assigns the user's room id, so it is found by the user's number 10001 among
        // the logged-in users.
        for (JsonObject u : server.users.values()) if ("10001".equals(u.get("number").getAsString())) self = u.get("id").getAsString();
        teacher.send("{\"message_type\":\"speak_invite_req\",\"to\":\"" + self + "\",\"invite\":1}");
        // Copied into an effectively final local so the lambda below can capture it.
        String id = self;
        // Both conditions are needed: the second tile shows, and the server holds the user's media
        // entry that audio_on is read from.
        until(() -> queue.getChildCount() == 2 && server.media.containsKey(id));
        assertTrue(queue.getChildAt(1) instanceof VideoRenderView);
        assertTrue(server.media.get(id).get("audio_on").getAsBoolean());
        assertTrue(((InteractiveView) room.findViewById(IdRes.activityInteractiveView)).getLiveRoom().getRecorder().isPublishing());
    }

    @Test
    public void aSpeakerComingOnAndOffStageAddsAndRemovesTheirTile() {
        InteractiveActivity room = enter();
        // Nothing is published yet, so the queue must start empty once the teacher and the user
        // are counted.
        until(() -> room.findViewById(IdRes.SPEAK_QUEUE_CONTAINER) != null && server.users.size() == 2);
        ViewGroup queue = room.findViewById(IdRes.SPEAK_QUEUE_CONTAINER);
        assertEquals(0, queue.getChildCount());

        publish(true, false);
        until(() -> queue.getChildCount() == 1);
        assertEquals("Teacher Li", name(queue, 0));

        // a tap gives the speaker the full screen and the PPT a place in the queue
        ViewGroup screen = room.findViewById(IdRes.SPEAK_BACKGROUND_CONTAINER);
        // The tap swaps the tile with the background. The speaker's render view moves to the full
        // screen, and the background's content takes the tile's place. The queue therefore still
        // has one child, but it is not a render view.
        queue.getChildAt(0).performClick();
        assertTrue(screen.getChildAt(0) instanceof VideoRenderView);
        assertEquals(1, queue.getChildCount());
        assertFalse(queue.getChildAt(0) instanceof VideoRenderView);

        // off stage, the tile leaves and the PPT takes the full screen back
        publish(false, false);
        // Unpublishing also clears the speaker from the full screen, leaving the background with a
        // single non-video child.
        until(() -> queue.getChildCount() == 0);
        assertEquals(0, queue.getChildCount());
        assertEquals(1, screen.getChildCount());
        assertFalse(screen.getChildAt(0) instanceof VideoRenderView);
    }

    @Test
    public void aRaisedHandShowsInTheTeachersQueueAndAgreeingAnswersIt() throws Exception {
        // The user joins as teacher (role 1) before entering, so the queue lists raised hands
        // rather than speakers.
        InteractiveRoomJobsTest.joinAs(id, subject, 1);
        InteractiveActivity room = enter();
        // The student connects after the room is entered, so its raised hand arrives as a live
        // message.
        InteractiveRoomJobsTest.Other student = new InteractiveRoomJobsTest.Other(server.url(), "{\"id\":\"7\",\"number\":\"30007\",\"name\":\"Student Zhao\",\"type\":0}");
        until(() -> room.findViewById(IdRes.SPEAK_QUEUE_CONTAINER) != null && server.users.size() == 3);
        ViewGroup queue = room.findViewById(IdRes.SPEAK_QUEUE_CONTAINER);

        student.send("{\"message_type\":\"speak_apply_req\",\"from\":" + student.user + "}");
        until(() -> queue.getChildCount() == 1);
        // A raised hand's row holds the applicant's name in child 0 and the agree action in child
        // 1.
        ViewGroup hand = (ViewGroup) queue.getChildAt(0);
        assertEquals("Student Zhao", ((TextView) hand.getChildAt(0)).getText().toString());

        // Agreeing removes the row and answers the student with a speak_apply_res.
        hand.getChildAt(1).performClick();
        until(() -> queue.getChildCount() == 0);
        assertEquals(0, queue.getChildCount());
        JsonObject answer = null;
        // Keeps the last speak_apply_res the student heard; if none arrived, answer stays null and
        // the next line throws.
        for (JsonObject o : student.heard) if ("speak_apply_res".equals(o.get("message_type").getAsString())) answer = o;
        assertEquals(0, answer.get("speak_state").getAsInt());
        student.closeBlocking();
    }
}
