/*
 * Robolectric tests drive the chat screens end to end. Each test seeds accounts, messages or teams
 * through StandInIM, opens a chat with SessionHelper and SignIn.next, then uses Waits.until to let
 * the screen catch up before asserting. The shown helper reads the list adapter's data, while
 * inRows lays the list out at 1080×1920 px and collects the visible views in attached rows, so
 * tests check both the model and what is drawn. Colour checks go through contrast and luminance,
 * and emptyBoxes walks a view tree looking for painted boxes with nothing in them. The @Before
 * method resets StandInIM and signs in as ME before every test.
 */
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixtavan.ei.Rows;
import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import androidx.recyclerview.widget.RecyclerView;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.contact.ui.SelectConversationActivity;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.AVCallCreateAttachment;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.extension.StickerAttachment;
import com.netease.nim.uikit.business.session.adapter.MultiRetweetAdapter;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.impl.Store;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QuickCommentOption;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P2P and team chat, opened as the program opens them, on the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * The signed-in account; most tests send from PEER to this account and expect the messages in
     * ME's chat with PEER.
     */
    private static final String ME = "ei10001";
    private static final String PEER = "ei10002";

    /**
     * Set in signIn before each test and passed to SessionHelper as the context that starts every
     * chat.
     */
    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // The reset runs before the registration and the sign-in, so both are applied to a freshly
        // reset StandInIM.
        StandInIM.reset();
        StandInIM.registerAccount(PEER, "Zhou Min", null);
        SignIn.as(ME, "Lin Xiao");
    }

    private <T extends BaseMessageActivity> T open(Class<T> activity) {
        return SignIn.next(activity); // the session helper starts the chat once it has the peer's info
    }

    /**
     * Reads the model rather than the views: the list's origin adapter is cast to MsgAdapter and
     * its data is returned, so rows scrolled out of sight are included.
     */
    private static List<IMMessage> shown(Activity chat) {
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        return ((MsgAdapter) list.getOriginAdapter()).getData();
    }

    /** The shown views with this id in the list's rows, the list laid out on a phone-sized screen. */
    private static List<View> inRows(Activity screen, int id) {
        SwipeRecyclerView list = screen.findViewById(R.id.messageListView);
        // Measuring and laying out by hand makes the RecyclerView attach its rows. 1080 by 1920 px
        // is a 360×640 dp screen at xxhdpi's factor of 3.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> found = new ArrayList<>();
        // Only attached children are walked, so rows beyond the laid-out height are not counted.
        // Each row adds at most one view, the first match findViewById returns.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // The check is getVisibility rather than isShown, so a VISIBLE view inside a hidden
            // parent still counts.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                found.add(view);
            }
        }
        return found;
    }

    private static IMMessage send(BaseMessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
        // Clicking the send button runs the activity's own send path, so the message is built as
        // the app builds it.
        chat.findViewById(R.id.buttonSendMessage).performClick();
        // shown is read afresh on each poll, so the condition sees the list as it grows. If some
        // other message lands last in the meantime, the content assertion below fails.
        Waits.until(() -> !shown(chat).isEmpty() && shown(chat).get(shown(chat).size() - 1).getStatus() == MsgStatusEnum.success);
        IMMessage sent = shown(chat).get(shown(chat).size() - 1);
        assertEquals(text, sent.getContent());
        assertEquals(MsgStatusEnum.success, sent.getStatus());
        return sent;
    }

    @Test
    public void p2pChatSendsTextToThePeerAndShowsItsReply() {
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = open(P2PMessageActivity.class);

        IMMessage sent = send(chat, "Hello Zhou");
        // Store.find looks the uuid up on PEER's side, which proves delivery and not just a local
        // echo.
        assertNotNull("the peer received the message", Store.find(PEER, sent.getUuid()));

        StandInIM.sendText(PEER, ME, "Hi Lin");
        // Two messages: the sent one at index 0 and the reply at index 1.
        Waits.until(() -> shown(chat).size() == 2);
        assertEquals("Hi Lin", shown(chat).get(1).getContent());
        // each text sits on a bubble whose colour keeps it readable (the sent one is white)
        List<View> bubbles = inRows(chat, R.id.message_item_content);
        assertEquals(2, bubbles.size());
        for (View bubble : bubbles) {
            TextView text = bubble.findViewById(R.id.nim_message_item_text_body);
            assertTrue("a bubble is drawn", bubble.getBackground() instanceof android.graphics.drawable.GradientDrawable);
            int colour = ((android.graphics.drawable.GradientDrawable) bubble.getBackground()).getColor().getDefaultColor();
            // Threshold 3, checked through contrast: white text on mid-grey 128 has luminance 1
            // against about 0.216, giving 1.05 / 0.266 ≈ 3.95, so it passes.
            assertTrue(text.getText() + " is readable on its bubble", contrast(colour, text.getCurrentTextColor()) >= 3);
        }
    }

    @Test
    public void theNewMessageCountStartsAgainOnceTheListHasReachedItsEnd() {
        // Twenty messages arrive before the chat opens, so the list is taller than the screen and
        // can be scrolled back.
        for (int i = 1; i <= 20; i++) StandInIM.sendText(PEER, ME, "Line " + i);
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        TextView tip = chat.findViewById(R.id.message_new_tip);
        Waits.until(() -> shown(chat).size() == 20 && list.getChildCount() > 0);
        // Scrolling up by one full height takes the list off its end, which is the state in which
        // a new arrival shows the tip rather than scrolling.
        list.scrollBy(0, -list.getHeight()); // reading older rows
        StandInIM.sendText(PEER, ME, "One");
        Waits.until(tip::isShown);
        // The tip's text means "1 new message".
        assertEquals("1条新消息", tip.getText().toString());
        // a tap on the input takes the list to its end: the newest row whole, the tip gone
        chat.findViewById(R.id.editTextMessage).requestFocus();
        // Advances the main looper 300 ms so the focus change and any scroll it posts can run.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Waits.until(() -> !list.canScrollVertically(1) && !tip.isShown());
        assertTrue("the list is at its end", !list.canScrollVertically(1) && !tip.isShown());
        // Leaves the end a second time; if the count had not been reset, the next arrival would
        // read 2 rather than 1.
        list.scrollBy(0, -list.getHeight());
        StandInIM.sendText(PEER, ME, "Two");
        Waits.until(tip::isShown);
        assertEquals("the count started again at the end", "1条新消息", tip.getText().toString());
    }

    @Test
    public void theNewestRowStaysWholeWhenItsSendIsConfirmedAfterItsFirstDraw() {
        // Thirty messages fill more than a screen, so a clipped last row would be visible as a
        // bottom beyond the list's height.
        for (int i = 1; i <= 30; i++) StandInIM.sendText(PEER, ME, "Line " + i);
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        Waits.until(() -> shown(chat).size() == 30 && list.getChildCount() > 0 && !list.canScrollVertically(1));
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("Frame first: order 36");
        // The typed text changes the input bar's height, and idling lets that settle before the
        // send.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS); // the input's line is laid out
        chat.findViewById(R.id.buttonSendMessage).performClick();
        // the list draws the row before the stand-in's confirmation comes, as on a real network
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.LayoutManager rows = list.getLayoutManager();
        // Right after the send the read mark is hidden; it appears only once the confirmation
        // arrives and the row is bound again.
        assertTrue("drawn unconfirmed", !rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.textViewAlreadyRead).isShown());
        Waits.until(() -> rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.textViewAlreadyRead).isShown());
        View row = rows.getChildAt(rows.getChildCount() - 1);
        // The row's bottom is in list coordinates, so a value at or below the list height means
        // the whole row, including its read mark, is inside the list.
        assertTrue("the row and its 未读 end at " + row.getBottom() + ", above the input bar at " + list.getHeight(),
                row.findViewById(R.id.textViewAlreadyRead).isShown() && row.getBottom() <= list.getHeight());
    }

    @Test
    public void aVoiceMessagesDurationAndPlayIconReadOnEitherBubble() throws Exception {
        // A temp file of 100 zero bytes is enough for createAudioMessage; the 3000 passed with it
        // is the duration the bubble shows.
        java.io.File audio = java.io.File.createTempFile("voice", ".aac");
        java.nio.file.Files.write(audio.toPath(), new byte[100]);
        // One audio message goes each way, so one bubble is ME's and one is PEER's, and both
        // styles are checked.
        StandInIM.send(ME, MessageBuilder.createAudioMessage(PEER, SessionTypeEnum.P2P, audio, 3000));
        StandInIM.send(PEER, MessageBuilder.createAudioMessage(ME, SessionTypeEnum.P2P, audio, 3000));
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        Waits.until(() -> shown(chat).size() == 2);
        List<View> bubbles = inRows(chat, R.id.message_item_content);
        assertEquals(2, bubbles.size());
        for (View bubble : bubbles) {
            int colour = ((android.graphics.drawable.GradientDrawable) bubble.getBackground()).getColor().getDefaultColor();
            TextView duration = bubble.findViewById(R.id.message_item_audio_duration);
            // The duration text is held to 4.5, a stricter bar than the icon's 3.
            assertTrue(duration.getText() + " reads on its bubble", contrast(colour, duration.getCurrentTextColor()) >= 4.5);
            android.widget.ImageView icon = bubble.findViewById(R.id.message_item_audio_playing_animation);
            // The icon's colour comes from its PorterDuff filter when it has one, otherwise from
            // its GradientDrawable's fill; any other drawable type fails the cast.
            int drawn = icon.getColorFilter() != null ? ((android.graphics.PorterDuffColorFilter) icon.getColorFilter()).getColor()
                    : ((android.graphics.drawable.GradientDrawable) icon.getDrawable()).getColor().getDefaultColor();
            assertTrue("the play icon shows on its bubble", contrast(colour, drawn) >= 3);
        }
    }

    /** The contrast ratio of two colours (WCAG). */
    private static double contrast(int a, int b) {
        // Adding 0.05 to both luminances keeps the ratio finite for black: white on black gives
        // 1.05 / 0.05 = 21, the maximum; equal colours give 1.
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int colour) {
        // Alpha is ignored; only the red, green and blue channels are scaled to 0..1.
        double[] c = {android.graphics.Color.red(colour) / 255.0, android.graphics.Color.green(colour) / 255.0, android.graphics.Color.blue(colour) / 255.0};
        // Linearises each channel: values at or below 0.03928 are divided by 12.92, the rest use
        // the 2.4 power curve. For channel 128 this is about 0.216.
        for (int i = 0; i < 3; i++) c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        // Weights sum to 1, so white gives 1.0 and black 0.0.
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    @Test
    public void aChatOpensWithEachRowShowingItsOwnMessageOnce() {
        List<String> texts = Arrays.asList("Budget approved", "Ship on Friday", "Call me");
        for (String text : texts) StandInIM.sendText(PEER, ME, text);
        // Idling before opening lets the three arrivals settle, so the chat opens on history
        // rather than live updates.
        ShadowLooper.idleMainLooper();
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        Waits.until(() -> shown(chat).size() == 3);

        assertEquals(texts, shown(chat).stream().map(IMMessage::getContent).collect(Collectors.toList()));
        // Comparing the drawn text with the model in order catches rows bound to the wrong message
        // or shown twice.
        assertEquals("the rows show the messages, each once", texts, inRows(chat, R.id.nim_message_item_text_body).stream()
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList()));

        // the peer takes one back: its tip stands in its place, in the open chat and when the chat opens again
        StandInIM.revoke(PEER, shown(chat).get(1).getUuid());
        // The middle entry is the revoke tip, which reads "the other party recalled a message";
        // the other two keep their positions.
        List<String> left = Arrays.asList("Budget approved", "对方撤回了一条消息", "Call me");
        Waits.until(() -> left.equals(shown(chat).stream().map(IMMessage::getContent).collect(Collectors.toList())));
        assertEquals(left, shown(chat).stream().map(IMMessage::getContent).collect(Collectors.toList()));
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity again = open(P2PMessageActivity.class);
        Waits.until(() -> shown(again).size() == 3);
        assertEquals(left, shown(again).stream().map(IMMessage::getContent).collect(Collectors.toList()));
        // Only one row may show a notification label, so the two remaining texts must still render
        // as ordinary bubbles.
        assertEquals("the tip's row", Collections.singletonList("对方撤回了一条消息"), inRows(again, R.id.message_item_notification_label).stream()
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the long press's labels wrap as a phone's font wraps them
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void teamChatSendsToEveryMemberAndShowsTheirMessages() {
        // The team is created by PEER with ME and ei10003 as members, so one send can be checked
        // on two receivers.
        Team team = StandInIM.createTeam(PEER, "Design", Arrays.asList(ME, "ei10003"));
        ShadowLooper.idleMainLooper();
        SessionHelper.startTeamSession(app, team.getId());
        TeamMessageActivity chat = open(TeamMessageActivity.class);
        // getTeam must match the created id, showing that the activity loaded the team it was
        // opened for.
        assertEquals(team.getId(), chat.getTeam().getId());

        IMMessage sent = send(chat, "Draft is ready");
        // Both other members must have the sent uuid.
        assertNotNull(Store.find(PEER, sent.getUuid()));
        assertNotNull(Store.find("ei10003", sent.getUuid()));

        StandInIM.sendTeamText("ei10003", team.getId(), "Thanks");
        Waits.until(() -> shown(chat).stream().anyMatch(m -> "Thanks".equals(m.getContent())));
        assertTrue(shown(chat).stream().anyMatch(m -> "Thanks".equals(m.getContent())));

        // its long-press menu shows every label whole: 设为重点 wraps, the row under it shows too
        List<View> bubbles = inRows(chat, R.id.message_item_content);
        // Long-presses the newest bubble, which the wait above puts on screen.
        bubbles.get(bubbles.size() - 1).performLongClick();
        // 500 ms of looper time lets the popup open and lay out.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        GridView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gridView);
        // Equal counts mean every menu item was laid out, none dropped for lack of room.
        assertEquals(menu.getAdapter().getCount(), menu.getChildCount());
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = menu.getChildAt(i).findViewById(R.id.label);
            // Two conditions per item: the cell ends inside the menu, and the label is at least as
            // tall as its text layout, so wrapped lines are not cut off.
            assertTrue(label.getText() + " ends at " + menu.getChildAt(i).getBottom() + " in the " + menu.getHeight() + " px menu",
                    menu.getChildAt(i).getBottom() <= menu.getHeight() && label.getHeight() >= label.getLayout().getHeight());
        }
    }

    @Test
    public void aReplysTipOpensTheReplyWallListingTheThread() {
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        // The root is sent through the UI, so it has a uuid that PEER's copy can be found by.
        IMMessage root = send(chat, "Lunch at noon?");
        for (String text : Arrays.asList("Yes, at the canteen", "I'll book a table")) {
            // The first argument is the session id, ME, so the replies go from PEER to ME.
            IMMessage reply = MessageBuilder.createTextMessage(ME, SessionTypeEnum.P2P, text);
            // Threads each reply on PEER's own copy of the root, found through Store by uuid.
            reply.setThreadOption(Store.find(PEER, root.getUuid()));
            StandInIM.send(PEER, reply);
        }
        Waits.until(() -> shown(chat).size() == 3);

        List<View> tips = inRows(chat, R.id.message_item_reply_tip);
        // Two tips for three rows shows that the root has none.
        assertEquals("the two replies' rows show a reply tip, the root's none", 2, tips.size());
        tips.get(0).performClick();

        // The tip's click opens the wall as the next activity, which SignIn.next returns.
        ReplyWallMessageActivity wall = SignIn.next(ReplyWallMessageActivity.class);
        Waits.until(() -> shown(wall).size() == 3);
        assertEquals(Arrays.asList("Lunch at noon?", "Yes, at the canteen", "I'll book a table"),
                shown(wall).stream().map(IMMessage::getContent).collect(Collectors.toList()));
        // Checks that the wall's rows draw the same three texts as the model, in thread order.
        List<String> texts = inRows(wall, R.id.tv_details).stream()
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
        assertEquals("the wall's rows show the root and the replies",
                Arrays.asList("Lunch at noon?", "Yes, at the canteen", "I'll book a table"), texts);
    }

    @Test
    public void aQuickCommentPickedOnALongPressIsKeptOnTheMessage() throws Exception {
        backend.LocalBackend.start(); // the peer's session info decides whether quick comments are offered
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        // Waits for PEER's info to reach the UIKit's provider before the long-press, since the
        // menu depends on it.
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo(PEER) != null);
        IMMessage theirs = StandInIM.sendText(PEER, ME, "Shipped it");
        Waits.until(() -> shown(chat).size() == 1);
        inRows(chat, R.id.message_item_content).get(0).performLongClick();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        java.util.Set<Integer> pictures = new java.util.HashSet<>();
        for (int id : new int[]{R.id.fightingImageView, R.id.roseImageView, R.id.goodImageView, R.id.applauseImageView, R.id.agreeImageView}) {
            // Collects the resource id each button's drawable was made from; five distinct ids
            // mean no two buttons share a picture.
            pictures.add(shadowOf(((android.widget.ImageView) pop.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        assertEquals("each of the five buttons shows its own picture", 5, pictures.size());
        pop.findViewById(R.id.roseImageView).performClick();

        List<QuickCommentOptionWrapper> kept = new ArrayList<>();
        // Each poll issues a fresh query, and its callback replaces the contents of kept. The
        // condition reads whatever the latest callback left, so it passes once a result with at
        // least one comment has come back.
        Waits.until(() -> {
            NIMClient.getService(MsgService.class).queryQuickComment(Collections.singletonList(theirs))
                    .setCallback(new RequestCallbackWrapper<List<QuickCommentOptionWrapper>>() {
                        @Override
                        public void onResult(int code, List<QuickCommentOptionWrapper> result, Throwable e) {
                            kept.clear();
                            kept.addAll(result);
                        }
                    });
            return !kept.isEmpty() && !kept.get(0).getQuickCommentList().isEmpty();
        });
        QuickCommentOption rose = kept.get(0).getQuickCommentList().get(0);
        assertEquals(ME, rose.getFromAccount());
        // The rose button maps to reply type 2, as the assertion message states.
        assertEquals("the rose button's comment (ID 2 in emoji/comment.xml)", 2, rose.getReplyType());

        Waits.until(() -> !inRows(chat, R.id.reply_item_name_lists).isEmpty());
        List<View> chips = inRows(chat, R.id.reply_item_name_lists);
        assertEquals("the row shows its comment under the bubble", 1, chips.size());
        assertTrue(chips.get(0).getHeight() > 0);
        // The chip's text is U+FFFC, the object replacement character that holds the comment's
        // picture, followed by 我 ("me").
        assertEquals("\uFFFC 我", ((TextView) chips.get(0)).getText().toString());
        ViewGroup row = (ViewGroup) inRows(chat, R.id.message_item_quick_comment_flexboxlayout).get(0);
        assertEquals("the chips show no empty coloured box", 0, emptyBoxes(row));
        // The last flexbox child holds the more button, taken as the first child of its
        // reply_item_face_root.
        View more = ((ViewGroup) row.getChildAt(row.getChildCount() - 1).findViewById(R.id.reply_item_face_root)).getChildAt(0);
        // The button counts as readable only if it is a shown ImageView with a drawable and the
        // description 更多 ("more").
        assertTrue("the more button shows what it is", more instanceof android.widget.ImageView && more.isShown()
                && ((android.widget.ImageView) more).getDrawable() != null && "更多".contentEquals(more.getContentDescription()));
    }

    /** Shown views that paint a background with nothing on it. */
    private static int emptyBoxes(View v) {
        // Hidden or zero-sized views and their subtrees add nothing.
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) return 0;
        int boxes = 0, filled = 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                // A child counts as filling its parent when it is shown and has width; height is
                // not checked.
                if (child.isShown() && child.getWidth() > 0) filled++;
                boxes += emptyBoxes(child);
            }
            // Only a ViewGroup can count itself. For example, a layout with a background whose
            // only child is GONE counts as one box, while a leaf view with a background never
            // counts.
            if (v.getBackground() != null && filled == 0) boxes++;
        }
        return boxes;
    }

    @Test
    public void anEmojiPickedInTheMorePanelShowsAsItsPictureOnTheMessage() throws Exception {
        backend.LocalBackend.start();
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo(PEER) != null);
        StandInIM.sendText(PEER, ME, "Lunch?");
        Waits.until(() -> shown(chat).size() == 1);
        inRows(chat, R.id.message_item_content).get(0).performLongClick();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        // Opens the full emoji panel from the quick-comment popup.
        pop.findViewById(R.id.moreImageView).performClick();
        // the open panel's close button: a mark on a disc that shows on the panel
        java.awt.image.BufferedImage close = javax.imageio.ImageIO.read(app.getResources().openRawResource(
                shadowOf(pop.findViewById(R.id.iv_more_icon).getBackground()).getCreatedFromResId()));
        // Samples the close icon's centre as the mark and a point one sixth down from the top, on
        // the same column, as the disc.
        int mark = close.getRGB(close.getWidth() / 2, close.getHeight() / 2), disc = close.getRGB(close.getWidth() / 2, close.getHeight() / 6);
        int ground = ((android.graphics.drawable.ColorDrawable) pop.findViewById(R.id.popRelativeLayout).getBackground()).getColor();
        // OR-ing in 0xFF000000 makes both samples opaque, which ColorUtils.calculateContrast
        // requires of its background; the disc must stand out from the mark and from the panel's
        // ground, each at 3 or more.
        assertTrue("the close button shows a mark on its disc", androidx.core.graphics.ColorUtils.calculateContrast(mark | 0xFF000000, disc | 0xFF000000) >= 3
                && androidx.core.graphics.ColorUtils.calculateContrast(disc | 0xFF000000, ground) >= 3);
        GridView panel = pop.findViewById(R.id.gridMoreView);
        // getView on the adapter builds the first item directly, so the check does not depend on
        // the grid having laid out its children.
        View smile = panel.getAdapter().getView(0, null, panel);
        assertNotNull("the panel shows the emoji's picture", ((android.widget.ImageView) smile.findViewById(R.id.icon)).getDrawable());
        panel.performItemClick(smile, 0, 0);

        Waits.until(() -> !inRows(chat, R.id.reply_item_name_lists).isEmpty());
        CharSequence chip = ((TextView) inRows(chat, R.id.reply_item_name_lists).get(0)).getText();
        // Exactly one ImageSpan means the emoji is drawn as a picture rather than left as text.
        assertEquals("the picked emoji shows as its picture",
                1, ((android.text.Spanned) chip).getSpans(0, chip.length(), android.text.style.ImageSpan.class).length);
    }

    @Test
    public void aStickerShowsAsItsPictureInTheChat() {
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        // A custom message with a sticker attachment, sent from PEER to ME.
        StandInIM.send(PEER, MessageBuilder.createCustomMessage(ME, SessionTypeEnum.P2P, new StickerAttachment("ajmd", "ajmd001")));
        Waits.until(() -> shown(chat).size() == 1);

        List<View> stickers = inRows(chat, R.id.message_item_sticker_image);
        assertEquals("the sticker's row shows its picture", 1, stickers.size());
        assertTrue(stickers.get(0).getHeight() > 0);
        // No unsupported-message description may show, so the attachment was recognised.
        assertTrue(inRows(chat, R.id.message_item_unsupport_desc).isEmpty());
    }

    @Test
    public void aCallMessageFromTheCallAssistantShowsItsTextInItsChat() {
        // The account id is used as given; the assistant must be registered before its chat can
        // open.
        String assistant = "e2867dfed8ee4d6599c861b4ee320936"; // the audio-video assistant (production backend)
        StandInIM.registerAccount(assistant, "音视频助手", null);
        SessionHelper.startP2PSession(app, assistant);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        AVCallCreateAttachment call = new AVCallCreateAttachment();
        call.setCallType(AVCallCreateAttachment.AUDIO_CALL_TYPE);
        // nanoTime gives each run its own call session id.
        call.setSessionId("call-" + System.nanoTime());
        call.setSendId(PEER);
        call.setReceiveIds(Collections.singletonList(ME));
        call.setContent("Zhou Min started a voice call");
        // The message comes from the assistant's account into ME's chat with it.
        StandInIM.send(assistant, MessageBuilder.createCustomMessage(ME, SessionTypeEnum.P2P, call));
        Waits.until(() -> shown(chat).size() == 1);

        // The call's content text must be drawn in the text body, once.
        assertEquals("the call's row shows its text", Collections.singletonList("Zhou Min started a voice call"),
                inRows(chat, R.id.nim_message_item_text_body).stream().map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList()));
    }

    private static void tap(View view) throws Exception {
        // Every click in the forward flow goes through here, so the guard is cleared before each
        // tap, not only before the first.
        SignIn.clearTapGuard();
        view.performClick();
    }

    @Test
    public void messagesPickedInMultiSelectArriveMergedInAnotherChatAndOpenThere() throws Exception {
        backend.LocalBackend.start(); // the merged message names the chat by its people's infos
        // Both infos must be loaded first, since the merged message names its people from them.
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo(ME) != null && NimUIKit.getUserInfoProvider().getUserInfo(PEER) != null);
        StandInIM.registerAccount("ei10003", "Zhou Yu", null); // as the backend names ei10003
        // A message from ei10003 puts that chat among the picker's recent chats.
        StandInIM.sendText("ei10003", ME, "hi"); // the picker offers this chat
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        StandInIM.sendText(PEER, ME, "Budget approved");
        StandInIM.sendText(PEER, ME, "Ship on Friday");
        Waits.until(() -> shown(chat).size() == 2);

        // long press > 多选, then the second message's box
        inRows(chat, R.id.message_item_content).get(0).performLongClick();
        // Rows.pick chooses the menu entry for multi-select by its string resource.
        Rows.pick(R.string.message_more_select);
        // Ticks the second row's checkbox.
        tap(inRows(chat, R.id.message_item_check).get(1));
        // the bottom bar's "转发", then "合并转发"
        View forward = chat.findViewById(R.id.more_select_forwarding_L);
        assertEquals(View.VISIBLE, forward.getVisibility());
        tap(forward);
        // The forward button opens a dialog of forward types; the merge entry's first child holds
        // its label, which must read 合并转发 ("merge and forward").
        Dialog type = ShadowDialog.getLatestDialog();
        assertEquals("合并转发", ((TextView) ((ViewGroup) type.findViewById(R.id.merge_forward)).getChildAt(0)).getText().toString());
        tap(type.findViewById(R.id.merge_forward));

        // the picker's row showing Zhou Yu's chat, then the dialog's 发送
        SelectConversationActivity select = SignIn.next(SelectConversationActivity.class);
        View screen = select.getWindow().getDecorView();
        RecyclerView chats = select.findViewById(com.ixtavan.ei.contact.R.id.recyclerOriginView);
        View[] picked = {null};
        // The decor view is measured and laid out on each poll, because the picker's rows only
        // attach after a layout and the list may still be loading. The one-slot array lets the
        // lambda record the row it finds.
        Waits.until(() -> {
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            for (int i = 0; i < chats.getChildCount(); i++) {
                TextView name = chats.getChildAt(i).findViewById(com.ixtavan.ei.contact.R.id.groupShowNameTextView);
                if (name != null && "Zhou Yu".contentEquals(name.getText())) picked[0] = chats.getChildAt(i);
            }
            return picked[0] != null;
        });
        assertNotNull("Zhou Yu's chat is on the picker", picked[0]);
        tap(picked[0]);
        // The confirm dialog's positive button must read 发送 ("send").
        TextView send = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(com.ixtavan.ei.contact.R.id.positive);
        assertEquals("发送", send.getText().toString());
        tap(send);
        // back in the chat the forward has ended multi-select: no bar, no checks, the input bar again
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The picker's result is handed back to the chat by hand through receiveResult, so the
        // chat's handling of the result runs before the checks below.
        shadowOf(chat).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The forward bar's view is gone from the hierarchy entirely, not merely hidden.
        assertNull(chat.findViewById(R.id.more_select_forwarding_L));
        assertTrue(shown(chat).stream().noneMatch(m -> Boolean.TRUE.equals(m.isChecked())));
        assertTrue(chat.findViewById(R.id.editTextMessage).isShown());

        // it arrives in the other chat as one merged message, and opens there
        SessionHelper.startP2PSession(app, "ei10003");
        P2PMessageActivity other = open(P2PMessageActivity.class);
        // The merged message is recognised by its MultiRetweetAttachment.
        Waits.until(() -> shown(other).stream().anyMatch(m -> m.getAttachment() instanceof MultiRetweetAttachment));
        assertTrue("the merged message arrived", shown(other).stream().anyMatch(m -> m.getAttachment() instanceof MultiRetweetAttachment));
        List<View> merged = inRows(other, R.id.message_item_multi_retweet_digest);
        assertTrue("not forwarded one by one", shown(other).stream().noneMatch(m -> "Budget approved".equals(m.getContent())));
        String digest = ((TextView) merged.get(0)).getText().toString();
        // (?s) lets . match newlines; each digest line is a sender name, a colon and the text, in
        // the original order.
        assertTrue(digest, digest.matches("(?s).+: Budget approved\n.+: Ship on Friday"));
        View row = merged.get(0);
        while (row.getId() != R.id.message_item_content) row = (View) row.getParent();
        tap(row);
        WatchMultiRetweetActivity watch = SignIn.next(WatchMultiRetweetActivity.class);
        RecyclerView list = watch.findViewById(R.id.multi_retweet_list);
        // The adapter's data is checked first, then the drawn rows after the looper idles.
        Waits.until(() -> ((MultiRetweetAdapter) list.getAdapter()).getData().size() == 2);
        assertEquals(Arrays.asList("Budget approved", "Ship on Friday"), ((MultiRetweetAdapter) list.getAdapter()).getData()
                .stream().map(IMMessage::getContent).collect(Collectors.toList()));
        ShadowLooper.idleMainLooper(); // each row shows its message's text
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_details);
            // Only texts that are shown and have height are collected, so rows that were never
            // laid out do not count.
            if (text.isShown() && text.getHeight() > 0) texts.add(text.getText().toString());
        }
        assertEquals(Arrays.asList("Budget approved", "Ship on Friday"), texts);
    }
}
