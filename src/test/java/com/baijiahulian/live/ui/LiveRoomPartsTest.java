/*
 * Robolectric tests over a room entered through LiveSDKWithUI.enterRoom, whose room and chat
 * servers point at a fake LiveRoomServer. OtherUser websocket clients stand in for the other
 * people in the room, sending raw messages and recording what they hear. Each test enters first,
 * then drives the room through the fake server or the OtherUsers, and checks views, toasts,
 * dialogs and the records kept by LiveBackend and SdkBackend. waitFor polls while running the main
 * looper. shows, noPlaceholder, noLiteral, panelOf, onScreen and tapMenu walk and measure the view
 * tree.
 */
package com.baijiahulian.live.ui;

import com.ixtavan.ei.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixtavan.ei.workbench.InteractiveRoomJobsTest.tap;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.chat.ChatPresenterImpl;
import com.baijiahulian.live.ui.chat.ChatZFragment;
import com.baijiahulian.live.ui.mentoring.MentoringActivity;
import com.baijiahulian.live.ui.pruesetting.PrueSettingDialogFragment;
import com.google.gson.JsonObject;
import com.ixtavan.ei.Rows;
import com.google.gson.JsonParser;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.hubble.sdk.HubbleStatisticsSDKTest;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.LiveBackend;
import backend.SdkBackend;
import liveroom.LiveRoomServer;

/** The room's parts: chat panel and settings dialog over the room entered through LiveSDKWithUI. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomPartsTest {

    private LiveRoomServer server;
    /**
     * Set by enter(); tearDown destroys it unless a test already did and set it to null.
     */
    private ActivityController<MentoringActivity> controller;
    /**
     * Filled by the enter listener; enter() waits for "complete" in it.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend.LocalBackend.start();
        LiveSDK.init(LPConstants.LPDeployType.Test);
        server = LiveRoomServer.open();
        // Room 9201 with its sign, its room and chat servers then pointed at the fake server.
        LiveBackend.Room room = LiveBackend.openRoom(9201L, "sign-9201", "Parts room");
        room.roomServer = server.url();
        room.chatServer = server.url();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        server.stop(1000);
    }

    private MentoringActivity enter() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        param.clientType = LiveConstants.ClientType.Gaotu;
        LiveSDKWithUI.enterRoom(app, 9201L, "sign-9201",
                new LiveSDKWithUI.LiveRoomUserModel("Zhang San", "", "10086", LPConstants.LPUserType.Student), param,
                new LiveSDKWithUI.RoomEnterListener() {
                    @Override public void onLoading() { }
                    @Override public void onLoadingComplete() { heard.add("complete"); }
                    @Override public void onLoadingError(int code, String msg) { }
                    @Override public void onError(String msg) { }
                });
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(MentoringActivity.class, intent).setup();
        MentoringActivity activity = controller.get();
        // Returns only once loading has completed, the activity holds a live room and the fake
        // server has at least one user.
        waitFor(() -> heard.contains("complete") && activity.getLiveRoom() != null && !server.users.isEmpty());
        return activity;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to BOUND_MS / 50 times, 50 ms apart, running posted main-thread work after each
        // sleep. It returns silently on timeout, so the asserts after it report the failure.
        for (int i = 0; i < Waits.BOUND_MS / 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Another user of the room: a plain connection to the room's chat server. */
    private static final class OtherUser extends WebSocketClient {
        final List<JsonObject> heard = Collections.synchronizedList(new ArrayList<>());

        OtherUser(String url) throws Exception {
            // The default user has number 20001 and type 0.
            this(url, "{\"id\":\"20001\",\"number\":\"20001\",\"name\":\"Li Si\",\"type\":0}");
        }

        OtherUser(String url, String user) throws Exception {
            super(new URI(url));
            // Connects before sending, because send needs an open connection; the login then
            // registers this client as a user on the fake server.
            connectBlocking();
            send("{\"message_type\":\"login_req\",\"user\":" + user + "}");
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        /**
         * Every frame is parsed as a JSON object; the socket thread adds to the list while the
         * test reads it.
         */
        @Override public void onMessage(String message) { heard.add(JsonParser.parseString(message).getAsJsonObject()); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }

        boolean heardContent(String content) {
            // Iterating a synchronizedList needs its lock held by hand; get and add lock on their
            // own.
            synchronized (heard) {
                for (JsonObject o : heard) {
                    // Counts only chat deliveries, meaning message_receive frames whose content
                    // matches exactly.
                    if ("message_receive".equals(o.get("message_type").getAsString())
                            && content.equals(o.get("content").getAsString())) return true;
                }
            }
            return false;
        }
    }

    /**
     * Depth-first search for any TextView whose text contains the given text, not only matches it
     * exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void chatMessagesTravelBetweenTheRoomsUsers() throws Exception {
        MentoringActivity activity = enter();
        OtherUser other = new OtherUser(server.url());
        // Waits for two users on the server, the entered user and this client.
        waitFor(() -> server.users.size() == 2);

        ChatZFragment chat = new ChatZFragment();
        ChatPresenterImpl presenter = new ChatPresenterImpl(chat);
        presenter.setRouter(activity);
        chat.setPresenter(presenter);
        // commitNow attaches the chat fragment at once, so its view and presenter are ready before
        // send.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();

        presenter.send("hello from Zhang");
        waitFor(() -> other.heardContent("hello from Zhang"));
        assertTrue(other.heardContent("hello from Zhang"));

        JsonObject reply = null;
        // Scans what the fake server received from the room's own client and keeps a deep copy of
        // the last message_send. The copy then serves as a template for a reply in the wire format
        // the client sends.
        synchronized (server.received) {
            for (JsonObject o : server.received) {
                if ("message_send".equals(o.get("message_type").getAsString())) reply = o.deepCopy();
            }
        }
        reply.addProperty("content", "hi back from Li");
        // The copy's sender is rewritten to the other user's id, number and name, so the room
        // reads the reply as someone else's message.
        reply.getAsJsonObject("from").addProperty("number", "20001");
        reply.getAsJsonObject("from").addProperty("name", "Li Si");
        reply.getAsJsonObject("from").addProperty("id", "20001");
        other.send(reply.toString());

        RecyclerView list = chat.getView().findViewById(IdRes.chat_recycler_view);
        // Two rows are expected: the user's own message and the reply.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.Adapter adapter = list.getAdapter();
        // The row is created and bound directly through the adapter instead of read from the
        // laid-out list, which may hold no child views.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        // Row 1 must show the sender's name, a colon and the reply's text.
        assertTrue(shows(row.itemView, "Li Si: hi back from Li"));
        noPlaceholder(row.itemView);
        noPlaceholder(chat.getView());
        other.closeBlocking();
    }

    /** No text on screen is a layout's placeholder: its view's id, spelt out. */
    private static void noPlaceholder(View view) {
        // Checks the view's own visibility only, so a visible view inside a hidden parent is still
        // checked; noLiteral uses isShown instead.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && view.getId() > 0) {
            String text = ((TextView) view).getText().toString();
            // The id's entry name, with underscores turned into spaces, is compared with case
            // kept. For an id named chat_send_button, the text "send button" or "button" fails,
            // while "Send" passes.
            String id = view.getResources().getResourceEntryName(view.getId()).replace('_', ' ');
            assertFalse(id + " reads \"" + text + "\"", !text.isEmpty() && id.endsWith(text));
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) noPlaceholder(((android.view.ViewGroup) view).getChildAt(i));
        }
    }

    /** The dialog's own view, or its window's when it has none. */
    private static View panelOf(MentoringActivity activity, Class<?> type) {
        // Runs pending main-thread work first, so a dialog fragment just shown is in the fragment
        // list.
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the type wins; a dialog fragment without a view of its own is
            // read through its dialog window's decor view.
            if (type.isInstance(f)) return f.getView() != null ? f.getView() : ((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView();
        }
        throw new AssertionError(type.getSimpleName() + " is not open");
    }

    /** Opens the room's menu (top right) and taps its entry of that title. */
    private static void tapMenu(MentoringActivity activity, String title) {
        // Each row is inflated fresh from the adapter to read its title. Every row whose title
        // matches is clicked, not only the first one.
        activity.showExtraMenu();
        android.widget.ListView menu = panelOf(activity, com.baijiahulian.live.ui.mentoring.setting.ExtraMenuDialog.class).findViewById(IdRes.menuListView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (title.contentEquals(((TextView) row.findViewById(IdRes.menu_item_title)).getText())) menu.performItemClick(row, i, i);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRoomShowsNoPlaceholderItsMenuOpensFeedbackAndTheFirstTapOfEyeCareTurnsItOn() throws Exception {
        // Binds the statistics upload service before entering, so the report checked later has
        // somewhere to go.
        HubbleStatisticsSDKTest.bindUploadService();
        MentoringActivity activity = enter();
        noPlaceholder(activity.getWindow().getDecorView());

        // Opens the menu's feedback entry, whose dialog must list more than one option and show
        // the "其它" option.
        tapMenu(activity, "反馈");
        View feedback = panelOf(activity, com.baijiahulian.live.ui.feedback.FeedbackDialogFragment.class);
        assertTrue(Rows.shown(feedback.findViewById(IdRes.feedback_recycler)).size() > 1);
        assertTrue(shows(feedback, "其它"));
        noPlaceholder(feedback);
        // each field says what it takes; the picked option shows its mark
        assertFalse(((TextView) feedback.findViewById(IdRes.feedback_phone)).getHint().toString().isEmpty());
        feedback.findViewById(IdRes.feedback_custom_option).performClick();
        TextView details = feedback.findViewById(IdRes.feedback_more_input);
        assertTrue(details.isShown() && !details.getHint().toString().isEmpty());
        feedback.findViewById(IdRes.feedback_custom_option).performClick();
        RecyclerView options = feedback.findViewById(IdRes.feedback_recycler);
        android.widget.ImageView mark = options.getChildAt(0).findViewById(IdRes.feedback_item_check);
        // The mark's current drawable state is saved, so that picking the first option must change
        // it; a second click then unpicks it again.
        android.graphics.drawable.Drawable unpicked = mark.getDrawable().getCurrent();
        options.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        mark = options.getChildAt(0).findViewById(IdRes.feedback_item_check);
        assertTrue(mark.isShown() && mark.getWidth() > 0 && mark.getDrawable().getCurrent() != unpicked);
        options.getChildAt(0).performClick();
        // Tapping the phone field opens the number keyboard dialog, whose OK button must carry
        // text.
        feedback.findViewById(IdRes.feedback_phone).performClick();
        View keyboard = panelOf(activity, com.baijiahulian.live.ui.keyboardinput.KeyboardInputDotDialogFragment.class);
        assertFalse("the number box's OK reads a word",
                ((TextView) keyboard.findViewById(IdRes.ll_keyboard_input_ok_btn)).getText().toString().trim().isEmpty());
        // the feedback sent reaches the backend with the room's id
        ((RecyclerView) feedback.findViewById(IdRes.feedback_recycler)).getChildAt(0).performClick();
        ((TextView) feedback.findViewById(IdRes.feedback_phone)).setText("13800000001");
        // The feedback count is taken before submitting, so the wait looks only for the new entry
        // at that index and checks its room id.
        int sent = LiveBackend.FEEDBACK.size();
        feedback.findViewById(IdRes.feedback_submit).performClick();
        waitFor(() -> LiveBackend.FEEDBACK.size() > sent);
        assertEquals("9201", LiveBackend.FEEDBACK.get(sent).get("roomId").getAsString());
        // and the submit's report (338) reaches the collector with the user and the room
        BooleanSupplier reported = () -> new ArrayList<>(SdkBackend.HUBBLE_LIVE).stream()
                .anyMatch(p -> "338".equals(p.get("info_type")) && "10086".equals(p.get("user_number")) && "9201".equals(p.get("class_id")));
        waitFor(reported);
        assertTrue("the submit's report (338) carries user_number and class_id", reported.getAsBoolean());

        View eyeCare = activity.findViewById(IdRes.eye_care_container);
        // The eye-care layer starts hidden, and the first tap of its menu entry must show it.
        assertEquals(View.GONE, eyeCare.getVisibility());
        tapMenu(activity, "护眼模式");
        assertEquals(View.VISIBLE, eyeCare.getVisibility());
        // opened again, both labels read on the menu's panel, the checked 护眼模式 in a colour of its own
        activity.showExtraMenu();
        android.widget.ListView menu = panelOf(activity, com.baijiahulian.live.ui.mentoring.setting.ExtraMenuDialog.class).findViewById(IdRes.menuListView);
        View panel = menu;
        while (!(panel.getBackground() instanceof android.graphics.drawable.ColorDrawable)) panel = (View) panel.getParent();
        int back = ((android.graphics.drawable.ColorDrawable) panel.getBackground()).getColor();
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView title = menu.getAdapter().getView(i, null, menu).findViewById(IdRes.menu_item_title);
            double contrast = androidx.core.graphics.ColorUtils.calculateContrast(title.getCurrentTextColor(), back);
            // Each title needs a contrast of at least 4.5 against that backdrop.
            assertTrue(title.getText() + " reads at contrast " + contrast, contrast >= 4.5);
            colours.add(title.getCurrentTextColor());
        }
        // The menu has exactly two rows; a contrast of at least 1.5 between their title colours
        // means the checked row looks different from the other.
        assertEquals(2, colours.size());
        assertTrue("the checked row stands apart", androidx.core.graphics.ColorUtils.calculateContrast(colours.get(0), colours.get(1)) >= 1.5);
        // the tint covers the whole room
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // After 100 ms of looper time for layout, the eye-care layer must cover exactly the
        // content area's rectangle.
        assertEquals(onScreen(activity.findViewById(android.R.id.content)), onScreen(eyeCare));
    }

    @Test
    public void settingsReachTheRoomAndARefusedSwitchIsToldToTheUser() throws Exception {
        MentoringActivity activity = enter();
        // Toasts are turned on for this test, so the refusal can be read from ShadowToast.
        UIToastUtil.getInstance().setShowAble(true);
        activity.openSettings();
        ShadowLooper.idleMainLooper();
        PrueSettingDialogFragment settings = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PrueSettingDialogFragment) settings = (PrueSettingDialogFragment) f;
        }
        View panel = settings.getView() != null ? settings.getView() : settings.getDialog().getWindow().getDecorView();

        // Picks whichever resolution is not the current one, so the click is a real change in
        // either case.
        LPConstants.LPResolutionType other = activity.getLiveRoom().getRecorder().getVideoDefinition() == LPConstants.LPResolutionType.HIGH
                ? LPConstants.LPResolutionType.LOW : LPConstants.LPResolutionType.HIGH;
        panel.findViewById(other == LPConstants.LPResolutionType.HIGH ? IdRes.resolutionHighButton : IdRes.resolutionLowButton).performClick();
        assertEquals(other, activity.getLiveRoom().getRecorder().getVideoDefinition());
        assertTrue(panel.findViewById(other == LPConstants.LPResolutionType.HIGH ? IdRes.resolutionHighButton : IdRes.resolutionLowButton).isSelected());

        // The room's player cannot change its down link: the user is told, and the choice stays.
        boolean tcp = activity.getLiveRoom().getPlayer().getLinkType() == LPConstants.LPLinkType.TCP;
        View target = panel.findViewById(tcp ? IdRes.playerUdpButton : IdRes.playerTcpButton);
        target.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(target.isSelected());
        assertTrue(shows(ShadowToast.getLatestToast().getView(), activity.getString(StringRes.linkTypeSwitchFailed)));
    }

    @Test
    public void aStudentMutedByTheRoomIsToldSoWhenAsking() throws Exception {
        MentoringActivity activity = enter();
        // The peer logs in with the default user, yet still sends the room-wide mute as a
        // broadcast.
        OtherUser teacher = new OtherUser(server.url());
        waitFor(() -> server.users.size() == 2);
        ChatZFragment chat = new ChatZFragment();
        ChatPresenterImpl presenter = new ChatPresenterImpl(chat);
        presenter.setRouter(activity);
        chat.setPresenter(presenter);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
        UIToastUtil.getInstance().setShowAble(true);

        // forbid_all_change with forbidAll 1 mutes the room; the test waits until the live room
        // reports it.
        teacher.send("{\"message_type\":\"broadcast_send\",\"key\":\"forbid_all_change\",\"value\":{\"forbidAll\":1}}");
        waitFor(() -> activity.getLiveRoom().getForbidStatus());
        assertTrue(presenter.isForbidden());
        // The ask button must show the mute toast instead of proceeding.
        chat.getView().findViewById(IdRes.chat_ask_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(ShadowToast.getLatestToast().getView(), activity.getString(StringRes.chat_forbidden_tip)));
        teacher.closeBlocking();
    }

    /** The view's rectangle in its window. */
    private static Rect onScreen(View view) {
        // Window coordinates, so rectangles of views in the same window can be compared with
        // equals and contains.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** No shown text spells out its own view's id (any case, no spaces). */
    private static void noLiteral(View view) {
        // isShown also skips views inside a hidden ancestor.
        if (!view.isShown()) return;
        if (view instanceof TextView && view.getId() > 0) {
            // Stricter than noPlaceholder because spaces and underscores are dropped and case is
            // ignored. For an id named state_text, "statetext" matches the text "Text".
            String text = ((TextView) view).getText().toString().replace(" ", "").toLowerCase();
            String id = view.getResources().getResourceEntryName(view.getId()).replace("_", "").toLowerCase();
            assertFalse(id + " reads \"" + text + "\"", !text.isEmpty() && id.endsWith(text));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) noLiteral(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void theTeachersVideoFillsTheRoomWithTheStateMicRollReadAloudAndOwnVideoOverIt() throws Exception {
        MentoringActivity activity = enter();
        OtherUser teacher = new OtherUser(server.url());
        waitFor(() -> server.users.size() == 2);
        // Starts a mic roll with rolling_type 0 and sends a chant_invite broadcast, so both
        // overlay containers get children.
        teacher.send("{\"message_type\":\"microll_start_trigger\",\"microll_id\":\"m1\",\"rolling_type\":0}");
        teacher.send("{\"message_type\":\"broadcast_send\",\"key\":\"chant_invite\",\"value\":{}}");
        ViewGroup microll = activity.findViewById(IdRes.microll_container), talk = activity.findViewById(IdRes.start_talk_container);
        // Waits for both containers to fill, then gives layout 100 ms of looper time.
        waitFor(() -> microll.getChildCount() > 0 && talk.getChildCount() > 0);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);

        View room = activity.findViewById(android.R.id.content);
        Rect whole = onScreen(room);
        // The player container must fill the content area exactly, and the four overlays must each
        // be shown, non-empty and inside it.
        assertEquals(whole, onScreen(activity.findViewById(IdRes.player_container)));
        for (int id : new int[] {IdRes.state_text, IdRes.microll_container, IdRes.start_talk_container, IdRes.self_video_container}) {
            View part = activity.findViewById(id);
            Rect at = onScreen(part);
            assertTrue(room.getResources().getResourceEntryName(id) + " at " + at, part.isShown() && !at.isEmpty() && whole.contains(at));
        }
        noLiteral(room);
        teacher.closeBlocking();
    }

    /**
     * The login user JSON for the sender of the media messages, with type 1 where the default user
     * has type 0.
     */
    private static final String TEACHER = "{\"id\":\"20002\",\"number\":\"20002\",\"name\":\"Teacher Wang\",\"type\":1}";

    /**
     * Builds a media_publish_trigger for that user with the given audio and video flags. The
     * publish server is localhost at the given port, which the tests set to the fake server's.
     */
    private static String media(boolean audio, boolean video, int port) {
        return "{\"message_type\":\"media_publish_trigger\",\"user\":" + TEACHER + ",\"audio_on\":" + audio + ",\"video_on\":" + video
                + ",\"publish_server\":{\"ip\":\"localhost\",\"port\":" + port + "}}";
    }

    @Test
    public void theWaitingViewGivesWayToTheTeachersVideoAndComesBackWhenHeClosesIt() throws Exception {
        HubbleStatisticsSDKTest.bindUploadService();
        MentoringActivity activity = enter();
        OtherUser teacher = new OtherUser(server.url(), TEACHER);
        waitFor(() -> server.users.size() == 2);
        View waiting = activity.findViewById(IdRes.waiting_layout);
        assertTrue(waiting.isShown());
        // Publishing with video on must hide the waiting view.
        teacher.send(media(true, true, server.getPort()));
        waitFor(() -> !waiting.isShown());
        assertFalse("the teacher's video plays under the waiting view", waiting.isShown());
        // the permission guide it opens: its confirm reads, its cancel can be tapped, and the confirm closes it
        android.app.Dialog guide = ShadowDialog.getLatestDialog();
        TextView confirm = guide.findViewById(IdRes.CONFIRM);
        View cancel = guide.findViewById(IdRes.CANCEL);
        Rows.assertReadsOn(confirm, com.zenberix.livecore.R.drawable.live_permission_guide_confirm);
        assertTrue(cancel.isShown() && cancel.getWidth() > 0 && cancel.getHeight() > 0);
        confirm.performClick();
        assertFalse(guide.isShowing());
        // camera and microphone denied after it: the 权限被拒绝 dialog's 确定 reads on its button (the theme's colorButtonNormal)
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Answers the last permission request with -1 for both, the platform's denied value, which
        // opens the refusal dialog.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        TextView ok = ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE);
        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(ok.getCurrentTextColor(),
                ok.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorButtonNormal}).getColor(0, 0));
        assertTrue(ok.getText() + " reads at contrast " + contrast, contrast >= 4.5);
        // Publishing again with video off must bring the waiting view back.
        teacher.send(media(true, false, server.getPort()));
        waitFor(waiting::isShown);
        assertTrue(waiting.isShown());
        teacher.closeBlocking();
        // leaving, the room's connection report (97) reaches the collector with the link server the video came from
        controller.pause().stop().destroy();
        controller = null;
        String ls = "localhost:" + server.getPort();
        BooleanSupplier reported = () -> new ArrayList<>(SdkBackend.HUBBLE_EVENTS).stream().map(e -> e.getAsJsonObject("params"))
                .anyMatch(p -> p != null && p.has("ls") && p.has("info_type") && "97".equals(p.get("info_type").getAsString()) && ls.equals(p.get("ls").getAsString()));
        waitFor(reported);
        assertTrue(reported.getAsBoolean());
    }

    @Test
    public void theAudioPanelListsEachOtherStudentOfTheRoomWithTheirCount() throws Exception {
        // four in the room: the teacher and two students come in before this user
        List<OtherUser> others = new ArrayList<>();
        // Three users join before this one, so they are already in the room when it is entered;
        // four server users are expected after enter.
        others.add(new OtherUser(server.url(), TEACHER));
        others.add(new OtherUser(server.url(), "{\"id\":\"30001\",\"number\":\"30001\",\"name\":\"Wang Wu\",\"type\":0}"));
        others.add(new OtherUser(server.url(), "{\"id\":\"30002\",\"number\":\"30002\",\"name\":\"Zhao Liu\",\"type\":0}"));
        waitFor(() -> server.users.size() == 3);
        MentoringActivity activity = enter();
        waitFor(() -> server.users.size() == 4);
        // the panel lists the students but not the teacher or the user
        RecyclerView panel = activity.findViewById(IdRes.audio_panel_recycler);
        // Only the two students are listed, without the type-1 user or this user; the rows are
        // sorted because their order is not fixed.
        waitFor(() -> panel.getAdapter() != null && panel.getAdapter().getItemCount() == 2);
        List<String> rows = Rows.shown(panel);
        Collections.sort(rows);
        assertEquals(java.util.Arrays.asList("Wang Wu", "Zhao Liu"), rows);
        TextView count = activity.findViewById(IdRes.audio_panel_count);
        assertTrue(count.isShown() && count.getHeight() > 0);
        // The count line counts the same two students.
        assertEquals("- 当前还有2人一起互动 -", count.getText().toString());
        // a student who leaves drops out of the panel and its count
        others.remove(1).closeBlocking();
        // Waits until both the adapter and the count text reflect the departure.
        waitFor(() -> panel.getAdapter().getItemCount() == 1 && count.getText().toString().contains("1人"));
        assertEquals(java.util.Arrays.asList("Zhao Liu"), Rows.shown(panel));
        assertEquals("- 当前还有1人一起互动 -", count.getText().toString());
        for (OtherUser other : others) other.closeBlocking();
    }

    @Test
    public void theVideoRollShowsItsRingOnItsTileAndTheRaisedHandsInItsStatus() throws Exception {
        MentoringActivity activity = enter();
        OtherUser student = new OtherUser(server.url());
        waitFor(() -> server.users.size() == 2);
        // A mic roll with rolling_type 1; the container must fill before the hand-raise is sent.
        student.send("{\"message_type\":\"microll_start_trigger\",\"microll_id\":\"m2\",\"rolling_type\":1}");
        ViewGroup microll = activity.findViewById(IdRes.microll_container);
        waitFor(() -> microll.getChildCount() > 0);
        // The hand-raise comes from the other user's own number.
        student.send("{\"message_type\":\"microll_apply_req\",\"from\":{\"number\":\"20001\"}}");
        TextView status = activity.findViewById(IdRes.video_speak_status_text);
        // Waits until the status text is non-empty, then gives layout 100 ms before measuring.
        waitFor(() -> status.length() > 0);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Rect room = onScreen(activity.findViewById(android.R.id.content)), at = onScreen(status);
        assertTrue(status.getText() + " at " + at, status.isShown() && !at.isEmpty() && room.contains(at));
        Rect tile = onScreen(((ViewGroup) activity.findViewById(IdRes.video_speak_container)).getChildAt(0));
        Rect ring = onScreen(activity.findViewById(IdRes.video_speak_mic_volume_view));
        // The volume ring must be non-empty and lie inside the first tile of the video-speak
        // container.
        assertTrue("the ring at " + ring + ", its tile at " + tile, !ring.isEmpty() && tile.contains(ring));
        student.closeBlocking();
    }

    @Test
    public void aFingerOpensTheExitDialogAndTheMenuFromTheController() throws Exception {
        LiveSDKWithUI.setRoomExitListener(null); // a room entered from the meetings leaves without asking
        MentoringActivity activity = enter();
        // A simulated touch on the exit button must leave a dialog showing, which is dismissed
        // before the next tap.
        tap(activity, activity.findViewById(IdRes.EXIT_BUTTON));
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tap(activity, activity.findViewById(IdRes.BACK_BUTTON));
        // panelOf throws unless the extra-menu dialog opened after the back button was tapped.
        panelOf(activity, com.baijiahulian.live.ui.mentoring.setting.ExtraMenuDialog.class);
    }
}
