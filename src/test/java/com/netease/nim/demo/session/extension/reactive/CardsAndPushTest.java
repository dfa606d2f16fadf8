/*
 * Robolectric tests of the interactive cards a system number sends, and of the push fields of
 * outgoing team messages. Each test resets StandInIM and signs in through LinkTesting. Cards are
 * sent through backend.ServeBackend before a chat opens; ReactiveCardManager then holds each card
 * message's state as JSON text, which the tests match by substring. In one test a click is POSTed
 * straight to the backend as if from another client, and the test waits for the new state to reach
 * the chat. Another taps the card's button in the laid-out row. The team test sends a long text
 * and checks the push content and payload the sent message carries.
 */
package com.netease.nim.demo.session.extension.reactive;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.socket.LinkTesting;
import com.ixtavan.ei.library.http.BackendEnv;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.main.MainActivity;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.servicenum.SystemNumActivity;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.ReactiveCardAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.BaseMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A system number's interactive card, its state and its buttons; the push text of outgoing messages. */
@RunWith(RobolectricTestRunner.class)
public class CardsAndPushTest {

    /**
     * The IM code the backend signs in, so cards and team ownership are tied to the signed-in
     * user.
     */
    private static final String ME = backend.SignInBackend.IM_CODE;
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resetting StandInIM before signing in leaves no messages or teams from earlier tests, so
        // the size checks below can expect exactly one card.
        StandInIM.reset();
        LinkTesting.signIn();
    }

    /**
     * A typed wrapper over SignIn.next that returns the chat screen the last session start opened.
     */
    private <T extends BaseMessageActivity> T open(Class<T> screen) {
        return SignIn.next(screen);
    }

    /**
     * The adapter data of the chat's message list, in display order.
     */
    private static List<IMMessage> shown(BaseMessageActivity chat) {
        return ((MsgAdapter) ((SwipeRecyclerView) chat.findViewById(R.id.messageListView)).getOriginAdapter()).getData();
    }

    @Test
    public void aCardAnsweredElsewhereShowsItsNewStateInTheSystemNumbersChat() throws Exception {
        NimUIKit.getUserInfoProvider().getUserInfo("sys_approve");
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo("sys_approve") != null);
        // The card comes from sys_approve as number N002, addressed to ME, titled Leave request,
        // with two buttons: key yes shows Approve and key no shows Reject. The returned id is what
        // later requests name.
        String cardId = backend.ServeBackend.sendCard("sys_approve", "N002", ME, "Leave request", "yes", "Approve", "no", "Reject");
        ShadowLooper.idleMainLooper(); // delivered before the chat opens: its load asks for the card's state
        SessionHelper.startP2PSession(app, "sys_approve");
        SystemNumActivity chat = open(SystemNumActivity.class);
        // The card's state must be loaded as well as the message shown, since the status is read
        // next.
        Waits.until(() -> shown(chat).size() == 1 && ReactiveCardManager.getInstance().getCardStatus(shown(chat).get(0)) != null);
        IMMessage card = shown(chat).get(0);
        assertEquals(cardId, ((ReactiveCardAttachment) card.getAttachment()).getReactiveCard().getCardId());
        // Before anyone answers, the state JSON holds "checked":false.
        assertTrue(ReactiveCardManager.getInstance().getCardStatus(card).contains("\"checked\":false"));

        // the user answers on another client; the server pushes the card's new state
        HttpURLConnection c = (HttpURLConnection) new URL(BackendEnv.getInstance().getHOST().getURL()
                + "ei-serve-management-logic/reactiveCard/click").openConnection();
        // Enabling output makes the connection send a body, which turns the request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Try-with-resources closes the body stream before the response is read.
        try (OutputStream o = c.getOutputStream()) {
            // The body names the same card id and number N002 as the sent card, and presses key
            // yes, whose text is Approve.
            o.write(("{\"sessionType\":\"P2P\",\"fromNumber\":\"N002\",\"cardId\":\"" + cardId + "\",\"buttonKey\":\"yes\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request; the body must report code 0.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0"));
        // The chat only learns of the answer through the server's push, so the test waits until
        // the state text mentions Approve, then checks the exact buttonText field.
        Waits.until(() -> ReactiveCardManager.getInstance().getCardStatus(card).contains("Approve"));
        assertTrue(ReactiveCardManager.getInstance().getCardStatus(card).contains("\"buttonText\":\"Approve\""));
    }

    @Test
    public void aTeamMessageCarriesTheSendersNameAndAShortenedPushText() {
        // A team named Ops, owned by ME, with one other member.
        Team team = StandInIM.createTeam(ME, "Ops", Arrays.asList("ei10002"));
        // Runs the main-looper work posted by team creation before the team chat opens.
        ShadowLooper.idleMainLooper();
        SessionHelper.startTeamSession(app, team.getId());
        TeamMessageActivity chat = open(TeamMessageActivity.class);
        // This text is 58 characters on its own. The push text also puts the sender's name and a
        // full-width colon before it, so it must be cut; the test expects exactly 50 characters
        // ending in "...".
        String text = "The quarterly review moves to Thursday afternoon in room 4";
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
        chat.findViewById(R.id.buttonSendMessage).performClick();
        // Waits until the newest message is this text and its status is success, so the push
        // fields read below belong to the sent message.
        Waits.until(() -> text.equals(shown(chat).get(shown(chat).size() - 1).getContent())
                && shown(chat).get(shown(chat).size() - 1).getStatus() == MsgStatusEnum.success);
        IMMessage sent = shown(chat).get(shown(chat).size() - 1);
        String push = sent.getPushContent();
        assertEquals(50, push.length());
        assertTrue(push, push.contains("：The quarterly review") && push.endsWith("..."));
        // The payload carries the team id as sessionID and the team name as pushTitle.
        assertEquals(team.getId(), sent.getPushPayload().get("sessionID"));
        assertEquals("Ops", sent.getPushPayload().get("pushTitle"));
    }

    /** The chat's card row, laid out on a phone-sized screen. */
    private static View cardRow(BaseMessageActivity chat) {
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        // EXACTLY specs give the list a real 1080×1920 size, so the button row measures to a
        // non-zero height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The chat holds one message, so its first child is the card row; each call lays the list
        // out again, so rows reflect the latest binding.
        return list.getChildAt(0);
    }

    @Test
    public void aCardsButtonPressedInTheChatGoesToTheServerAndTheCardShowsTheAnswer() throws Exception {
        NimUIKit.getUserInfoProvider().getUserInfo("sys_approve");
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo("sys_approve") != null);
        String cardId = backend.ServeBackend.sendCard("sys_approve", "N002", ME, "Leave request", "yes", "Approve", "no", "Reject");

        // the message tab shows the card's title; its row opens the system number's chat
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The message tab's session list; with one card sent, it should hold one row.
        RecyclerView sessions = main.findViewById(R.id.recyclerView);
        Waits.until(() -> sessions.getChildCount() == 1);
        View digest = sessions.getChildAt(0).findViewById(R.id.tv_message);
        assertEquals("Leave request", ((TextView) digest).getText().toString());
        while (!digest.hasOnClickListeners()) digest = (View) digest.getParent(); // the row
        // Clears the tap guard right before the tap on the row, so the tap is not skipped.
        SignIn.clearTapGuard();
        // The tap goes to the nearest ancestor with a click listener, which the loop above found:
        // the session row.
        digest.performClick();
        SystemNumActivity chat = open(SystemNumActivity.class);
        // Waits for the one card and its state before reading the row.
        Waits.until(() -> shown(chat).size() == 1 && ReactiveCardManager.getInstance().getCardStatus(shown(chat).get(0)) != null);

        View row = cardRow(chat);
        assertEquals("Leave request", ((TextView) row.findViewById(R.id.reactive_card_title)).getText().toString());
        ViewGroup buttons = row.findViewById(R.id.reactive_card_buttons);
        assertEquals(2, buttons.getChildCount());
        // The buttons must take up space, not just exist.
        assertTrue(buttons.getHeight() > 0);
        assertEquals("Approve", ((TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals("Reject", ((TextView) buttons.getChildAt(1)).getText().toString());

        // Tapping Approve sends the answer to the server; the row changes only after the answer
        // comes back.
        buttons.getChildAt(0).performClick();
        // Each poll lays the list out again through cardRow, so the result view's visibility
        // reflects the rebound row.
        Waits.until(() -> cardRow(chat).findViewById(R.id.reactive_card_result).getVisibility() == View.VISIBLE);
        TextView answer = cardRow(chat).findViewById(R.id.reactive_card_result);
        assertEquals("Approve", answer.getText().toString());
        // Once answered, the buttons are hidden and the result text shows the chosen button.
        assertEquals(View.GONE, cardRow(chat).findViewById(R.id.reactive_card_buttons).getVisibility());
        // The state stored for the card names the same card id the backend returned.
        assertTrue(ReactiveCardManager.getInstance().getCardStatus(shown(chat).get(0)).contains(cardId));
    }
}
