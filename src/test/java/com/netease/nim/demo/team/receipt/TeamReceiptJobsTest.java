/*
 * Robolectric tests of team read receipts, counted through LinkServer while the chat runs against
 * StandInIM. Setup signs in, restarts LinkServer so it holds no receipts, and creates a
 * three-member team whose server extension turns receipts on. The chat asks for counts in rounds
 * that nextRound advances by 5 s of looper time, and each test lays out the message's row before
 * the first round. One test has a peer save a receipt over the link and expects the row to go from
 * 0/2 to 1/2. The other shows a peer's message and checks that it is reported read exactly once.
 */
package com.netease.nim.demo.team.receipt;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.socket.LinkTesting;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.SessionHelper;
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

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jalnedex.TeamMessageReceiptSaveListRequest;
import jalnedex.TeamMessageReceiptSaveRequest;
import linkserver.LinkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Team read receipts saved and counted over the link stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeamReceiptJobsTest {

    /**
     * The signed-in IM code, which owns the team and whose link commands are counted.
     */
    private static final String ME = backend.SignInBackend.IM_CODE;
    /**
     * One of the two other members; only this member sends a receipt or a message.
     */
    private static final String PEER = "ei10002";
    private Application app;
    /**
     * The token from LinkTesting.signIn, reused to open the peer's link connection.
     */
    private String token;
    private Team team;

    @Before
    public void signInToAReceiptTeam() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInIM.reset();
        token = LinkTesting.signIn();
        LinkServer.stop(); // a fresh link: no receipts, the app logs in again on its next request
        LinkServer.start();
        // A short pause after the restart, before the team is created.
        Thread.sleep(300);
        team = StandInIM.createTeam(ME, "Ops", Arrays.asList(PEER, "ei10003"));
        // This server extension marks the team as one with read receipts; without it, the chat has
        // no counts to show.
        StandInIM.setTeamServerExtension(team.getId(), "{\"receipt\":1}");
        // Runs work posted by team creation before a test opens the chat.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the team session and builds the chat from the intent it started.
     */
    private TeamMessageActivity open() {
        SessionHelper.startTeamSession(app, team.getId());
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(TeamMessageActivity.class, intent).setup().get();
    }

    private static List<IMMessage> shown(TeamMessageActivity chat) {
        return ((MsgAdapter) ((SwipeRecyclerView) chat.findViewById(R.id.messageListView)).getOriginAdapter()).getData();
    }

    /**
     * Returns null on an empty list, so the waits can poll before any message has loaded.
     */
    private static IMMessage last(TeamMessageActivity chat) {
        List<IMMessage> all = shown(chat);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The receipt line of the row at [position], laid out as on the screen. */
    private static TextView receiptOf(TeamMessageActivity chat, int position) {
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        // measure(0, 0) passes UNSPECIFIED specs; the layout gives a 1080×1920 area so the row at
        // position exists and findViewByPosition does not return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position).findViewById(R.id.textViewAlreadyRead);
    }

    /** The chat asks for the counts every 5 s. */
    private static void nextRound() {
        // Advances the main looper clock by 5 s and runs the tasks that fall due, which is one
        // round of count requests.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    @Test
    public void aPeerReadingTheSentMessageRaisesTheCountOnItsRow() throws Exception {
        TeamMessageActivity chat = open();
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("Plan is out");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        // Waits for the sent message to reach success status, so it has the server id the peer's
        // receipt names.
        Waits.until(() -> last(chat) != null && last(chat).getStatus() == MsgStatusEnum.success && "Plan is out".equals(last(chat).getContent()));
        IMMessage sent = last(chat);
        int row = shown(chat).indexOf(sent);
        // Lays out the sent message's row before the first round asks for counts.
        receiptOf(chat, row);
        nextRound();
        // The total is 2: the members other than ME, PEER and ei10003.
        Waits.until(() -> TeamReceiptHelper.getTeamMsgAckData(sent).getTotal() == 2);
        assertEquals("0/2人已读", receiptOf(chat, row).getText().toString());

        LinkTesting.Peer peer = new LinkTesting.Peer(token);
        // The peer saves one receipt, naming the sent message's server id, as PEER, stamped with
        // the current time.
        peer.send("/teamMessageReceipt/saveList", TeamMessageReceiptSaveListRequest.newBuilder().addMessageReceiptList(
                TeamMessageReceiptSaveRequest.newBuilder().setTeamImId(team.getId()).setMessageId(String.valueOf(sent.getServerId()))
                        .setFromImCode(PEER).setReceiptTime(System.currentTimeMillis())).build());
        // The server's answer is recorded as the path followed by code 0; the peer closes only
        // after that.
        Waits.until(() -> peer.answers.contains("/teamMessageReceipt/saveList 0"));
        peer.close();
        nextRound();
        // The next round must pick up the saved receipt, making the acknowledged count 1 of 2.
        Waits.until(() -> TeamReceiptHelper.getTeamMsgAckData(sent).getAck() == 1);
        assertEquals(View.VISIBLE, receiptOf(chat, row).getVisibility());
        assertEquals("1/2人已读", receiptOf(chat, row).getText().toString());
    }

    @Test
    public void aPeersMessageShownHereIsReportedReadOnce() throws Exception {
        // The peer's message exists before the chat opens, so it is shown as part of the chat's
        // load.
        IMMessage theirs = StandInIM.sendTeamText(PEER, team.getId(), "Who has the keys?");
        TeamMessageActivity chat = open();
        Waits.until(() -> last(chat) != null && "Who has the keys?".equals(last(chat).getContent()));
        IMMessage shown = last(chat);
        // Lays out the shown message's row, so it counts as shown before the round runs.
        receiptOf(chat, shown(chat).indexOf(shown));
        nextRound();
        Waits.until(() -> TeamReceiptHelper.isSaved(shown));
        assertTrue("the server answered the saved receipt", TeamReceiptHelper.isSaved(shown));
        // Exactly one saveList command from ME is recorded once the receipt is saved.
        assertEquals(1, LinkServer.cmdsOf(ME).stream().filter("/teamMessageReceipt/saveList"::equals).count());
        nextRound();
        // Another round plus a 500 ms pause gives any second report time to arrive before the
        // count is checked again.
        Thread.sleep(500);
        assertEquals("shown again, it is not reported again", 1,
                LinkServer.cmdsOf(ME).stream().filter("/teamMessageReceipt/saveList"::equals).count());
        assertTrue(theirs.getServerId() > 0);
    }
}
