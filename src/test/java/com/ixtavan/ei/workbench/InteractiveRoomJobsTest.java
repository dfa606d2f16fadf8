/*
 * Exercises the interactive room's controls, chat, notice and raise-hand flow in a broadcast
 * meeting entered from the meeting list. A local live-room server sits on one side and the app's
 * activity on the other. Other, a plain websocket client, plays each other participant: it logs in
 * on connect and records every JSON message it hears, so the tests check what reached the room.
 * Setup seeds an ongoing meeting, posts an edit that makes it a broadcast the user joins in a
 * role, and connects the teacher. Tests needing another role call joinAs again before enter().
 * InteractiveMeetingTest reuses Other and the static joinAs.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.interactive.InteractiveActivity;
import com.baijiahulian.live.ui.interactive.announcement.InteractiveAnnouncementFragment;
import com.baijiahulian.live.ui.interactive.chat.input.InteractiveMessageSentFragment;
import com.baijiahulian.live.ui.interactive.emoji.InteractiveEmojiFragment;
import com.baijiahulian.live.ui.interactive.interactiveview.InteractiveView;
import com.baijiahulian.live.ui.viewsupport.ReqSpeakApplyView;
import com.baijiahulian.live.ui.viewsupport.VideoRenderView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtavan.ei.workbench.meeting.view.VideoMeetingActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.LiveBackend;
import backend.LocalBackend;
import backend.WorkbenchBackend;
import liveroom.LiveRoomServer;

/** The interactive room's controller, chat and notice, in a broadcast meeting entered from the meeting list. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveRoomJobsTest {
    private LiveRoomServer server;
    private Other teacher;
    private ActivityController<InteractiveActivity> controller;
    private String subject;
    /**
     * The seeded meeting's id, kept so the one-argument joinAs can change the user's role
     * mid-test.
     */
    private String meetingId;

    /** Another user of the room, on a plain websocket to the room server. */
    static final class Other extends WebSocketClient {
        /**
         * The JSON user object this client logs in with, reused as the from field of the messages
         * it sends.
         */
        final String user;
        /**
         * Written from the websocket's thread and read by the test thread while it waits. A
         * copy-on-write list lets the test iterate without locking and without
         * ConcurrentModificationException.
         */
        final List<JsonObject> heard = new CopyOnWriteArrayList<>();

        Other(String url, String user) throws Exception {
            super(URI.create(url));
            this.user = user;
            // Blocks until the handshake completes, so the login goes out on an open socket. The
            // login_req carries the user object the server then lists among its users.
            connectBlocking();
            send("{\"message_type\":\"login_req\",\"user\":" + user + "}");
        }

        /**
         * The lifecycle callbacks are empty, so a dropped connection only shows as messages never
         * heard.
         */
        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String message) { heard.add(JsonParser.parseString(message).getAsJsonObject()); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }

        /**
         * True when any heard message has this type and, if key is non-null, a string field key
         * equal to value. For example, heard("speak_apply_req", null, null) matches on type alone.
         */
        boolean heard(String type, String key, String value) {
            for (JsonObject o : heard) {
                if (type.equals(o.get("message_type").getAsString()) && (key == null || value.equals(o.get(key).getAsString()))) return true;
            }
            return false;
        }
    }

    @Before
    public void broadcastMeeting() throws Exception {
        LocalBackend.start();
        new MeetingJobsTest().signIn();
        subject = "C-" + System.nanoTime();
        // A start five minutes back makes the list show the meeting as ongoing. The id is kept
        // locally for the lookup and in meetingId for later joinAs calls.
        String id = meetingId = seed(subject, System.currentTimeMillis() - 5 * 60_000L, 2);
        JsonObject meeting = null;
        for (JsonObject m : WorkbenchBackend.meetings()) if (id.equals(m.get("id").getAsString())) meeting = m;
        // a broadcast meeting (video type 1) that the user joins as a student
        joinAs(0);
        // the ongoing meeting's room, which the stand-in opened as it went live
        server = LiveBackend.ROOMS.get(Long.parseLong(meeting.get("roomId").getAsString())).server;
        teacher = new Other(server.url(), "{\"id\":\"1\",\"number\":\"20001\",\"name\":\"Teacher Li\",\"type\":1}");
        // Only the teacher is counted before the user enters; enter() then waits for three users.
        until(() -> server.users.size() == 1);
    }

    /** The user's role in the meeting (0 student, 1 teacher, 2 assistant), as the meeting list hands it to the room. */
    private void joinAs(int role) throws Exception {
        joinAs(meetingId, subject, role);
    }

    /** Makes the meeting a broadcast (video type 1) by Teacher Li, which the user joins in the given role. */
    static void joinAs(String meetingId, String subject, int role) throws Exception {
        JsonObject edit = new JsonObject();
        edit.addProperty("id", meetingId);
        edit.addProperty("subject", subject);
        // Video type 1 makes entering lead to the interactive room, which enter() asserts.
        edit.addProperty("videoType", 1);
        edit.addProperty("userRole", role);
        edit.addProperty("speakerName", "Teacher Li");
        HttpURLConnection post = (HttpURLConnection) new URL(LocalBackend.start() + "mobile/meeting/edit.json").openConnection();
        post.setDoOutput(true);
        // try-with-resources closes the body stream before the response is read.
        try (OutputStream out = post.getOutputStream()) {
            out.write(edit.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }

    @After
    public void leave() throws Exception {
        // Tearing down the activity first lets it leave the room before the teacher's socket
        // closes and the server stops.
        if (controller != null) controller.pause().stop().destroy();
        teacher.closeBlocking();
        server.stop(1000);
    }

    /**
     * Unlike InteractiveMeetingTest's enter, this runs the whole lifecycle at once. It also waits
     * for the chat's later login, so chat tests start with both of the user's connections in the
     * room.
     */
    private InteractiveActivity enter() {
        VideoMeetingActivity page = openMeetings();
        until(() -> subjects(page).contains(subject));
        row(page, subject).findViewById(R.id.tv_meeting_enter_common_room).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(InteractiveActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(InteractiveActivity.class, intent).setup();
        InteractiveActivity room = controller.get();
        // the teacher, and the user's two connections: the room's and the chat's (which logs in later)
        until(() -> server.users.size() == 3 && room.findViewById(IdRes.NEW_CHAT_BTN) != null);
        return room;
    }

    /** The fragment of this type that shows, in the screen or inside one of its fragments. */
    private static <T extends Fragment> T shown(InteractiveActivity room, Class<T> type) {
        // Polls the fragment tree, because dialogs and inner fragments attach only after the
        // click's posted work runs. If the wait ends without a match, the assertion names the
        // missing type.
        Fragment[] found = new Fragment[1];
        until(() -> (found[0] = find(room.getSupportFragmentManager().getFragments(), type)) != null);
        assertNotNull(type.getSimpleName() + " is not shown", found[0]);
        return type.cast(found[0]);
    }

    /**
     * Searches depth-first, and a fragment matches only once its view exists. Child fragments are
     * searched only for added fragments, since getChildFragmentManager throws for a fragment that
     * is not attached.
     */
    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.getView() != null) return f;
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    public void aChatMessageReachesTheRoomAndAnotherUsersMessageIsListed() throws Exception {
        InteractiveActivity room = enter();
        // A second student joins so both directions of the chat can be seen. The four users are
        // the teacher, the user's two connections and this client.
        Other student = new Other(server.url(), "{\"id\":\"30001\",\"number\":\"30001\",\"name\":\"Li Si\",\"type\":0}");
        until(() -> server.users.size() == 4);

        room.findViewById(IdRes.NEW_CHAT_BTN).performClick();
        View input = shown(room, InteractiveMessageSentFragment.class).getView();
        ((EditText) input.findViewById(IdRes.message_input_edit)).setText("hello   from the meeting");
        input.findViewById(IdRes.message_send_button).performClick();
        until(() -> student.heard("message_receive", "content", "hello from the meeting"));
        assertTrue(student.heard("message_receive", "content", "hello from the meeting"));

        student.send("{\"message_type\":\"message_send\",\"content\":\"hi from Li\",\"from\":" + student.user + "}");
        RecyclerView list = room.findViewById(IdRes.chat_recycler_view);
        // Two items: the user's own line and the other student's.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding item 1 into a fresh holder reads that row without depending on which rows the
        // list has laid out. The row shows the sender's name, a space, then the text.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertEquals("Li Si hi from Li", ((TextView) row.itemView.findViewById(IdRes.chat_text_content)).getText().toString());

        // lines sent one after another each reach the room: the send's zero cooldown ends even when its
        // timer fires before the send returns (the computation scheduler runs it in place while the send is tapped)
        for (String line : new String[] {"second line", "third line", "fourth line"}) {
            room.findViewById(IdRes.NEW_CHAT_BTN).performClick();
            View again = shown(room, InteractiveMessageSentFragment.class).getView();
            ((EditText) again.findViewById(IdRes.message_input_edit)).setText(line);
            // The handler swap covers only the click and is undone in finally, so later steps and
            // tests get the normal computation scheduler back.
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
            try {
                again.findViewById(IdRes.message_send_button).performClick();
            } finally {
                RxJavaPlugins.setComputationSchedulerHandler(null);
            }
            until(() -> student.heard("message_receive", "content", line));
            assertTrue(line, student.heard("message_receive", "content", line));
        }
        student.closeBlocking();
    }

    @Test
    public void anEmojiPickedInTheChatInputReachesTheRoom() {
        InteractiveActivity room = enter();
        room.findViewById(IdRes.NEW_CHAT_BTN).performClick();
        View input = shown(room, InteractiveMessageSentFragment.class).getView();
        input.findViewById(IdRes.message_emoji_button).performClick();
        View picker = shown(room, InteractiveEmojiFragment.class).getView();
        // The pager's first child is taken as the first emoji page, a RecyclerView of icons.
        RecyclerView page = (RecyclerView) ((ViewPager) picker.findViewById(IdRes.emoji_view_pager)).getChildAt(0);
        until(() -> page.getChildCount() > 0);
        // Picking the first icon sends its text token to the room right away, with no send tap;
        // the teacher hears it as message content.
        page.getChildAt(0).findViewById(IdRes.emoji_icon).performClick();
        until(() -> teacher.heard("message_receive", "content", "[微笑]"));
        assertTrue(teacher.heard("message_receive", "content", "[微笑]"));
    }

    @Test
    public void theNoticeOpensFromTheControllerAndFollowsTheTeachersChange() {
        InteractiveActivity room = enter();

        room.findViewById(IdRes.PROPERTY_BTN).performClick();
        View notice = shown(room, InteractiveAnnouncementFragment.class).getView();
        TextView text = notice.findViewById(IdRes.announcement_content_text);
        // The notice text is filled in asynchronously, so the test waits for any text before
        // comparing.
        until(() -> text.getText().length() > 0);
        // no notice yet: a student reads the placeholder
        assertEquals("暂无公告", text.getText().toString());
        // A student gets the read panel only; the assistant test below sees the edit panel
        // instead.
        assertEquals(View.VISIBLE, notice.findViewById(IdRes.announcement_read_panel).getVisibility());
        assertEquals(View.GONE, notice.findViewById(IdRes.announcement_edit_panel).getVisibility());

        // The change carries an empty link; only the content is checked.
        teacher.send("{\"message_type\":\"notice_change_trigger\",\"content\":\"Quarterly review at three\",\"link\":\"\"}");
        until(() -> text.getText().toString().equals("Quarterly review at three"));
        assertEquals("Quarterly review at three", text.getText().toString());
    }

    @Test
    public void anAssistantEditsTheNoticeAndTheRoomHearsIt() throws Exception {
        // Role 2 (assistant) is set before entering, because the role reaches the room through the
        // meeting list's hand-off.
        joinAs(2);
        InteractiveActivity room = enter();
        room.findViewById(IdRes.PROPERTY_BTN).performClick();
        InteractiveAnnouncementFragment dialog = shown(room, InteractiveAnnouncementFragment.class);
        View notice = dialog.getView();
        assertEquals(View.VISIBLE, notice.findViewById(IdRes.announcement_edit_panel).getVisibility());
        ((EditText) notice.findViewById(IdRes.announcement_content_edit)).setText("Bring the Q3 figures");
        ((EditText) notice.findViewById(IdRes.announcement_link_edit)).setText("example.org/q3");

        TextView save = null;
        // The save action is found by its label among the dialog's touchable views, not by id; if
        // several match, the last one wins.
        for (View v : notice.getRootView().getTouchables()) if (v instanceof TextView && "保存".contentEquals(((TextView) v).getText())) save = (TextView) v;
        assertNotNull("no save action", save);
        save.performClick();
        until(() -> teacher.heard("notice_change", "content", "Bring the Q3 figures"));
        assertTrue(teacher.heard("notice_change", "link", "http://example.org/q3"));
    }

    @Test
    public void aStudentAppliesToSpeakOnceTheClassStartsAndTheTeachersYesOpensTheMic() {
        InteractiveActivity room = enter();
        View sound = room.findViewById(IdRes.SOUND_BTN);
        // The sound control stays hidden until the user is allowed to speak.
        assertEquals(View.GONE, sound.getVisibility());

        // before the class starts the hand stays down
        room.findViewById(IdRes.SPEAK_REQUEST_BTN).performClick();
        // Before class_start_trigger the tap only shows a toast and sends nothing, which the check
        // after the start confirms.
        assertEquals("上课前不能举手", ShadowToast.getTextOfLatestToast());
        teacher.send("{\"message_type\":\"class_start_trigger\"}");
        until(() -> ((InteractiveView) room.findViewById(IdRes.activityInteractiveView)).getLiveRoom().isClassStarted());
        assertFalse(teacher.heard("speak_apply_req", null, null));

        room.findViewById(IdRes.SPEAK_REQUEST_BTN).performClick();
        until(() -> teacher.heard("speak_apply_req", null, null));
        assertTrue(teacher.heard("speak_apply_req", null, null));

        // The answer is addressed to the user's id 10001 with speak_state 0; the refusal test
        // below sends 1.
        teacher.send("{\"message_type\":\"speak_apply_res\",\"speak_state\":0,"
                + "\"user\":{\"id\":\"10001\",\"number\":\"10001\",\"name\":\"linxiao\",\"type\":0}}");
        until(() -> sound.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, sound.getVisibility());
        // Agreement turns the microphone on but leaves the camera off.
        assertTrue(sound.isSelected());
        assertFalse(room.findViewById(IdRes.VIDEO_BTN).isSelected());
        // the own tile, its camera off, says so in a colour that reads on the tile's black
        ViewGroup queue = room.findViewById(IdRes.SPEAK_QUEUE_CONTAINER);
        VideoRenderView own = null;
        for (int i = 0; i < queue.getChildCount(); i++) {
            // The user's own tile is the render view that has a recorder view; any other tiles
            // have none.
            if (queue.getChildAt(i) instanceof VideoRenderView && ((VideoRenderView) queue.getChildAt(i)).getRecorderView() != null) own = (VideoRenderView) queue.getChildAt(i);
        }
        assertNotNull("no own tile", own);
        TextView status = own.findViewById(IdRes.video_status_text);
        assertTrue(status.isShown() && "已关闭摄像头".contentEquals(status.getText()));
        // Compares the status text's colour with the recorder view's solid background.
        // calculateContrast returns a ratio from 1 (equal colours) to 21 (black on white), and 4.5
        // is the floor these tests hold every text to.
        double contrast = ColorUtils.calculateContrast(status.getCurrentTextColor(), ((ColorDrawable) own.getRecorderView().getBackground()).getColor());
        assertTrue(status.getText() + " reads at contrast " + contrast, contrast >= 4.5);
    }

    @Test
    public void afterTheTeacherRefusesARaisedHandTheNextTapRaisesItAgain() {
        InteractiveActivity room = enter();
        teacher.send("{\"message_type\":\"class_start_trigger\"}");
        until(() -> ((InteractiveView) room.findViewById(IdRes.activityInteractiveView)).getLiveRoom().isClassStarted());
        ReqSpeakApplyView hand = room.findViewById(IdRes.SPEAK_REQUEST_BTN);
        hand.performClick();
        // Waits for exactly one request and for the hand's countdown ring to have started (ratio
        // above 0).
        until(() -> applies() == 1 && hand.getRatio() > 0);

        teacher.send("{\"message_type\":\"speak_apply_res\",\"speak_state\":1,"
                + "\"user\":{\"id\":\"10001\",\"number\":\"10001\",\"name\":\"linxiao\",\"type\":0}}");
        // refused, the hand's countdown ring is cleared and a tap raises it again
        until(() -> hand.getRatio() == 0);
        // The second tap is made only after the ring reads 0, so it is tested from the cleared
        // state.
        assertEquals(0f, hand.getRatio(), 0f);
        hand.performClick();
        until(() -> applies() == 2);
        assertEquals(2, applies());
    }

    /** The raised hands the teacher has heard. */
    private int applies() {
        // Counts every request heard, so a raise after the refusal brings the count to 2 instead
        // of leaving it at 1.
        int n = 0;
        for (JsonObject o : teacher.heard) if ("speak_apply_req".equals(o.get("message_type").getAsString())) n++;
        return n;
    }

    /** A finger's tap at the view's centre on the screen, dispatched through the activity's window. */
    public static void tap(Activity activity, View view) {
        // Rejects views that are hidden or have no size, because their centre is not where a
        // finger would land.
        assertTrue(view + " is not on screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: a 100×40 view at (20, 300) is tapped at (70, 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down on the same spot, so the pair reads as a tap.
        // Idling the main looper then runs the click the view posts on the up event.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void whileTheChatShowsItsLinesReadAndAFingerReachesEachControl() throws Exception {
        InteractiveActivity room = enter();
        Other student = new Other(server.url(), "{\"id\":\"30001\",\"number\":\"30001\",\"name\":\"Li Si\",\"type\":0}");
        RecyclerView list = room.findViewById(IdRes.chat_recycler_view);
        DrawerLayout chat = room.findViewById(IdRes.chat_drawer_layout);
        // Waits for the student's login to appear among the server's users before either client
        // sends.
        until(() -> list.getAdapter() != null && server.users.values().stream().anyMatch(u -> "30001".equals(u.get("number").getAsString())));
        teacher.send("{\"message_type\":\"message_send\",\"content\":\"welcome all\",\"from\":" + teacher.user + "}");
        student.send("{\"message_type\":\"message_send\",\"content\":\"hi from Li\",\"from\":" + student.user + "}");
        // Waits for both lines to be laid out and the chat drawer to be open on the left. The
        // assertion repeats the condition and puts counts and sizes in its message, so a failed
        // wait can be diagnosed.
        until(() -> list.getChildCount() == 2 && chat.isDrawerOpen(Gravity.LEFT));
        assertTrue(list.getAdapter().getItemCount() + " lines, " + list.getChildCount() + " shown in " + list.getWidth() + "x" + list.getHeight() + " open " + chat.isDrawerOpen(Gravity.LEFT), list.getChildCount() == 2 && chat.isDrawerOpen(Gravity.LEFT));

        // each colour of a line and its name tag stands out from the line's background
        for (int i = 0; i < 2; i++) {
            View line = list.getChildAt(i);
            assertNotNull(line.getBackground());
            // the line's background, as the adapter sets it
            int back = javax.imageio.ImageIO.read(room.getResources().openRawResource(com.baijiahulian.live.ui.DrawableRes.chat_item_background)).getRGB(0, 0);
            TextView name = line.findViewById(IdRes.chat_text_role), text = line.findViewById(IdRes.chat_text_content);
            List<Integer> colours = new java.util.ArrayList<>();
            if (name.isShown()) colours.add(name.getCurrentTextColor());
            // Every coloured span in the text counts as well as the name tag's colour; the check
            // after the loop requires at least two colours.
            for (ForegroundColorSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class)) colours.add(span.getForegroundColor());
            assertTrue(colours.size() > 1);
            for (int colour : colours) {
                // The background's alpha is forced opaque (OR with 0xFF000000), because
                // calculateContrast throws for a translucent background.
                double contrast = ColorUtils.calculateContrast(colour, back | 0xFF000000);
                assertTrue(text.getText() + " reads at contrast " + contrast, contrast >= 4.5);
            }
        }

        // a finger's tap on each control reaches it through the chat
        tap(room, room.findViewById(IdRes.SPEAK_REQUEST_BTN));
        // Shows the tap reached the raise-hand control through the open chat; the class has not
        // started in this test.
        assertEquals("上课前不能举手", ShadowToast.getTextOfLatestToast());
        tap(room, room.findViewById(IdRes.EXIT_BTN));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // its message reads on the dialog's white
        TextView message = ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getContentView();
        double contrast = ColorUtils.calculateContrast(message.getCurrentTextColor(), ((ColorDrawable) ((View) message.getParent()).getBackground()).getColor());
        assertTrue(message.getText() + " reads at contrast " + contrast, contrast >= 4.5);
        // Dismissed so the dialog does not catch the next taps.
        ShadowDialog.getLatestDialog().dismiss();
        tap(room, room.findViewById(IdRes.PROPERTY_BTN));
        shown(room, InteractiveAnnouncementFragment.class);
        tap(room, room.findViewById(IdRes.NEW_CHAT_BTN));
        shown(room, InteractiveMessageSentFragment.class);
        student.closeBlocking();
    }

    @Test
    public void withTheChatOpenAFingerOnTheTeachersTileSwitchesItToFullScreen() {
        InteractiveActivity room = enter();
        android.view.ViewGroup queue = room.findViewById(IdRes.SPEAK_QUEUE_CONTAINER);
        teacher.send("{\"message_type\":\"media_publish_trigger\",\"user\":" + teacher.user + ",\"audio_on\":true,\"video_on\":true,"
                + "\"publish_server\":{\"ip_addr\":\"localhost\",\"port\":" + server.getPort() + "}}");
        RecyclerView list = room.findViewById(IdRes.chat_recycler_view);
        DrawerLayout chat = room.findViewById(IdRes.chat_drawer_layout);
        until(() -> list.getAdapter() != null);
        teacher.send("{\"message_type\":\"message_send\",\"content\":\"welcome all\",\"from\":" + teacher.user + "}");
        // Waits for the teacher's tile, one chat line and the open drawer, so the tap below has to
        // get past the open chat.
        until(() -> queue.getChildCount() == 1 && list.getChildCount() == 1 && chat.isDrawerOpen(Gravity.LEFT));
        View tile = queue.getChildAt(0);
        // Runs half a second of posted and delayed main-thread work so the tile is laid out before
        // its position is read.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);

        // a finger on the tile reaches it: the teacher takes the full screen
        tap(room, tile);
        // The tapped tile's new parent is the full-screen container.
        assertEquals(IdRes.SPEAK_BACKGROUND_CONTAINER, ((View) tile.getParent()).getId());
        // the chat still shows its line, and a finger on it reaches the list (it stops fading)
        ShadowLooper.idleMainLooper(4000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Four more idle seconds leave the list still showing its line but already fading (alpha
        // below 1).
        assertTrue(list.isShown() && list.getChildCount() == 1 && list.getAlpha() < 1f);
        tap(room, list.getChildAt(0));
        // Full opacity after the tap shows the touch reached the list.
        assertEquals(1f, list.getAlpha(), 0f);
    }
}

