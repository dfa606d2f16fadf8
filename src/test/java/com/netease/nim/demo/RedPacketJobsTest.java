/*
 * Tests red packets end to end, from the chat screens through payment and taking to the detail and
 * records pages, under Robolectric. Before each test the IM layer is reset, two peer accounts are
 * registered and the user ME signs in. The helpers chain: openChat gets the chat,
 * tapRedPacketAction touches the 红包 action and returns the send screen's start, fillAndSend fills
 * that screen and waits for the pay dialog, and sendFromBalance pays and feeds the result back to
 * the chat. Tests then check money and packet state through MeBackend and GiftBackend, take shares
 * as other accounts and read the chat rows, detail and records screens. tap and touch first move
 * the main looper clock one second ahead, because the screens drop taps that come too close
 * together.
 */
package com.netease.nim.demo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.SignIn;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.main.MainActivity;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.redpacket.ui.BaseRedPacketActivity;
import com.netease.nim.demo.redpacket.ui.P2PRedPacketActivity;
import com.netease.nim.demo.redpacket.ui.RedPacketCoverActivity;
import com.netease.nim.demo.redpacket.ui.RedPacketRecordsActivity;
import com.netease.nim.demo.redpacket.ui.TeamRedPacketActivity;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.RedPacketAttachment;
import com.netease.nim.demo.session.extension.RedPacketOpenedAttachment;
import com.netease.nim.demo.session.redpacket.RedPacketDetailActivity;
import com.netease.nim.uikit.business.session.activity.BaseMessageActivity;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.impl.Store;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.GiftBackend;
import backend.MeBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Red packets sent from a chat, paid, taken, and their records. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJobsTest {

    /**
     * The account that signs in and sends; PEER and OTHER are registered in signIn so chats and
     * teams can name them.
     */
    private static final String ME = "ei10001";
    private static final String PEER = "ei10002";
    private static final String OTHER = "ei10003";

    /**
     * Set in signIn; SessionHelper and ARouter start screens from this context, so started intents
     * are read from its shadow.
     */
    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the class before any screen talks to it.
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() throws Exception {
        SignIn.clearTapGuard();
        app = RuntimeEnvironment.getApplication();
        // Clears the IM layer first, so accounts, teams and messages from earlier tests do not
        // leak into this one.
        StandInIM.reset();
        StandInIM.registerAccount(PEER, "Zhou Min", null);
        StandInIM.registerAccount(OTHER, "Wu Lei", null);
        // Signs in after the peers exist, so the chats can load their names.
        SignIn.as(ME, "Lin Xiao");
    }

    /** A tap as a person makes it (the screens drop taps that come within 500 ms of the last). */
    private static void tap(View v) {
        // Moves the looper clock one second, past the 500 ms window, so the click below is not
        // dropped; the idle afterwards runs whatever the click posted.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger on the screen where the view shows: a view with no size takes none. */
    private static void touch(View v) {
        // The same one-second gap as tap, for touches.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The touch lands at the centre of the view's window rectangle; for a 0 x 0 view that is
        // its corner, so the root sends it to whatever view lies there.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Sent to the root view, so normal hit testing picks the receiver: a view covered by
        // another or not laid out never gets it.
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // UP 50 ms after DOWN at the same point makes a short tap.
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static List<IMMessage> shown(BaseMessageActivity chat) {
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        // The list wraps the message adapter, so the data is read from the original adapter behind
        // it.
        return ((MsgAdapter) list.getOriginAdapter()).getData();
    }

    private static View row(BaseMessageActivity chat, int position) {
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        // measure(0, 0) passes UNSPECIFIED specs; the layout then places rows in 1080 x 1920, and
        // findViewByPosition returns null for a row not placed.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The opened-packet notices the chat shows, as their rows read. */
    private static List<String> notices(BaseMessageActivity chat) {
        List<String> lines = new java.util.ArrayList<>();
        // Reads the shown list again on each pass, so messages added while looping are counted.
        for (int i = 0; i < shown(chat).size(); i++) {
            if (!(shown(chat).get(i).getAttachment() instanceof RedPacketOpenedAttachment)) continue;
            // Assumes each notice row is laid out; a row outside the 1920-pixel layout gives null
            // and a NullPointerException.
            lines.add(((TextView) row(chat, i).findViewById(R.id.packet_message)).getText().toString());
        }
        return lines;
    }

    /** The detail page's header, the first row of its list. */
    private static View detailHeader(RedPacketDetailActivity detail) {
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // Exact 1080 x 1800 specs so the detail list binds its header at position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list.getLayoutManager().findViewByPosition(0);
    }

    private <T extends BaseMessageActivity> T openChat(Class<T> type) {
        return SignIn.next(type); // the session helper starts the chat once it has the peer's info
    }

    /** "+" → 红包: the send screen of the chat's kind, started for its result. */
    private ShadowActivity.IntentForResult tapRedPacketAction(BaseMessageActivity chat) {
        // Opens the panel of more actions, whose items each carry a label with id textView.
        chat.findViewById(R.id.buttonMoreFuntionInText).performClick();
        ViewGroup actions = chat.findViewById(R.id.actionsLayout);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View item = actions.getChildAt(i);
            // The item is found by its label text, not by index, so a change in action order does
            // not matter.
            if ("红包".contentEquals(((TextView) item.findViewById(R.id.textView)).getText())) {
                ShadowLooper.idleMainLooper();
                // The immediate flag scrolls the panel at once, so the centre touch below lands on
                // the item and not on something over it.
                item.requestRectangleOnScreen(new android.graphics.Rect(0, 0, item.getWidth(), item.getHeight()), true); // the panel brings it in reach
                touch(item);
                // Started for a result: the send screen reports the sent packet back to the chat
                // through it.
                ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
                // endsWith matches both P2PRedPacketActivity and TeamRedPacketActivity.
                assertTrue("a finger on 红包 reaches it", started != null && started.intent.getComponent().getClassName().endsWith("RedPacketActivity"));
                return started;
            }
        }
        throw new AssertionError("no red packet action");
    }

    /** Types the amount (and count) and taps send: the pay dialog comes up. */
    private static View fillAndSend(BaseRedPacketActivity screen, String count, String money, String greeting) {
        // A null count leaves the count field alone; the P2P callers pass null.
        if (count != null) {
            ((EditText) screen.findViewById(R.id.redpacket_total_count)).setText(count);
        }
        ((EditText) screen.findViewById(R.id.redpacket_total_money)).setText(money);
        ((EditText) screen.findViewById(R.id.redpacket_content)).setText(greeting);
        // Send is enabled only for a valid amount, so this step fails early on a bad amount.
        assertTrue("send is enabled for a valid amount", screen.findViewById(R.id.redpacket_send_button).isEnabled());
        tap(screen.findViewById(R.id.redpacket_send_button));
        // The dialog fragment is added after the send tap's work runs, so this waits for its tag.
        Waits.until(() -> screen.getSupportFragmentManager().findFragmentByTag("RedPacketPayDialogFragment") != null);
        DialogFragment pay = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("RedPacketPayDialogFragment");
        assertNotNull("the pay dialog shows", pay);
        // Returns the dialog's view so callers can read its pay options and touch its buttons.
        return pay.getView();
    }

    private static long lastGift() {
        // Takes the last number GiftBackend lists, used as the newest order; with no numbers get
        // throws IndexOutOfBoundsException.
        List<Long> numbers = GiftBackend.numbers();
        return numbers.get(numbers.size() - 1);
    }

    /** Sends a red packet paid from the balance through the chat's own screens; returns its message. */
    private <T extends BaseRedPacketActivity> IMMessage sendFromBalance(BaseMessageActivity chat, Class<T> type,
                                                                       String count, String money) {
        ShadowActivity.IntentForResult started = tapRedPacketAction(chat);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Robolectric records the start but does not launch it, so the screen is built from the
        // recorded intent.
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        View pay = fillAndSend(screen, count, money, "Happy new year");
        // The balance option's subtitle must read 余额（剩余 ... 元） with an amount of digits, dots and
        // commas, which shows the balance option is the one offered.
        assertTrue("the balance covers it, so it pays from the balance", ((TextView) pay.findViewById(R.id.redpacket_paytype_lingxi)
                .findViewById(R.id.item_subtitle)).getText().toString().matches("余额（剩余[0-9.,]+元）"));
        TextView submit = pay.findViewById(R.id.redpacket_submit_button);
        // A width of 0 would make touch miss the button, and an empty text would make it
        // unreadable.
        assertTrue("the pay button reads its word", submit.getWidth() > 0 && submit.length() > 0);
        touch(submit);
        Waits.until(screen::isFinishing);
        // RESULT_OK from the send screen means payment went through; the result intent carries the
        // packet to the chat.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        int before = shown(chat).size();
        // Robolectric does not deliver results by itself, so the send screen's result is handed to
        // the chat here.
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Waits for a new last message whose status is success, that is, the send finished and not
        // just the local insert.
        Waits.until(() -> shown(chat).size() > before && shown(chat).get(shown(chat).size() - 1).getStatus() == MsgStatusEnum.success);
        IMMessage sent = shown(chat).get(shown(chat).size() - 1);
        assertTrue(sent.getAttachment() instanceof RedPacketAttachment);
        // The greeting typed in fillAndSend becomes the packet's title.
        assertEquals("Happy new year", ((RedPacketAttachment) sent.getAttachment()).getRpTitle());
        return sent;
    }

    @Test
    public void p2pRedPacketPaidFromTheBalanceReachesThePeerWhoTakesIt() {
        // BigDecimal equality checks scale too: "100.00" less "8.80" is "91.20", which equals new
        // BigDecimal("91.20") but not "91.2", so balance strings must keep two decimals.
        BigDecimal balance = new BigDecimal(MeBackend.balance());
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = openChat(P2PMessageActivity.class);

        // "8.8" with no count is a single packet to the peer.
        IMMessage sent = sendFromBalance(chat, P2PRedPacketActivity.class, null, "8.8");
        long number = ((RedPacketAttachment) sent.getAttachment()).getRpId();
        assertEquals("the balance paid it", balance.subtract(new BigDecimal("8.80")), new BigDecimal(MeBackend.balance()));
        assertEquals(1, GiftBackend.giftStatus(number));
        // The message must be stored on the peer's side under the same uuid.
        assertNotNull("the peer received it", Store.find(PEER, sent.getUuid()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView sessions = main.findViewById(R.id.recyclerView);
        // The message tab should list exactly this one conversation.
        Waits.until(() -> sessions.getChildCount() == 1);
        // The row shows the [红包] prefix followed by the packet's title.
        assertEquals("the message tab's row", "[红包]Happy new year", ((TextView) sessions.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());

        Map<String, Object> taken = GiftBackend.grab(PEER, number);
        assertEquals("8.80", taken.get("money"));
        // A second grab by the same account gets back the same 8.80 share, not a new one.
        assertEquals("nothing is left for a second try", "8.80", GiftBackend.grab(PEER, number).get("money"));
        // the sender's open chat hears the take once
        Waits.until(() -> notices(chat).size() == 1);
        // Only one notice, even though the peer grabbed twice above.
        assertEquals(Arrays.asList("Chen Mo领取了你的红包"), notices(chat));

        // Drains earlier starts, so the next started activity can only come from the bubble tap
        // below.
        while (shadowOf(chat).getNextStartedActivity() != null) {
            // the screens started before
        }
        tap(row(chat, shown(chat).indexOf(sent)).findViewById(R.id.message_item_content));
        // peek waits without taking the intent off the queue; the next line takes it.
        Waits.until(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent toDetail = shadowOf(chat).getNextStartedActivity();
        assertEquals(RedPacketDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // the sender's open chat shows the taken packet's state line on its bubble
        TextView state = row(chat, shown(chat).indexOf(sent)).findViewById(R.id.tv_bri_target_send);
        assertEquals("the state line shows", View.VISIBLE, state.getVisibility());
        assertEquals("红包已被领完", state.getText().toString());
        // Built from the recorded intent, as Robolectric does not launch it.
        RedPacketDetailActivity detail = Robolectric.buildActivity(RedPacketDetailActivity.class, toDetail).setup().get();
        // The header fills in after loading, so this waits for the text before asserting it.
        Waits.until(() -> "对方已领取".contentEquals(((TextView) detailHeader(detail).findViewById(R.id.tipTextView)).getText()));
        assertEquals("对方已领取", ((TextView) detailHeader(detail).findViewById(R.id.tipTextView)).getText().toString());
        assertEquals("8.80", ((TextView) detailHeader(detail).findViewById(R.id.amountTextView)).getText().toString());
        // The message tab's row changes from the packet title to the take notice once it arrives.
        Waits.until(() -> "Chen Mo领取了你的红包".contentEquals(((TextView) sessions.getChildAt(0).findViewById(R.id.tv_message)).getText()));
        assertEquals("the message tab's row tells the take", "Chen Mo领取了你的红包", ((TextView) sessions.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void teamRedPacketIsOpenedFromItsRowAndTheDetailTellsWhoGotWhat() {
        // PEER creates the team, with ME and OTHER as members.
        Team team = StandInIM.createTeam(PEER, "Design", Arrays.asList(ME, OTHER));
        // Lets team creation events reach the signed-in side before the chat opens.
        ShadowLooper.idleMainLooper();
        BigDecimal balance = new BigDecimal(MeBackend.balance());
        SessionHelper.startTeamSession(app, team.getId());
        TeamMessageActivity chat = openChat(TeamMessageActivity.class);

        // Two shares of 10 in all; the screen starts as a lucky-draw packet, so the shares can
        // differ.
        IMMessage sent = sendFromBalance(chat, TeamRedPacketActivity.class, "2", "10");
        long number = ((RedPacketAttachment) sent.getAttachment()).getRpId();
        int[] bubbleTexts = {R.id.tv_bri_mess_send, R.id.tv_bri_target_send};
        // Both bubble texts must read on the normal send background.
        for (int id : bubbleTexts) com.ixtavan.ei.Rows.assertReadsOn(row(chat, shown(chat).size() - 1).findViewById(id), R.drawable.red_packet_send_normal);

        tap(row(chat, shown(chat).size() - 1).findViewById(R.id.message_item_content));
        // The open dialog appears after loading, so this waits for a dialog with the open button.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rp_open_button) != null);
        Dialog open = ShadowDialog.getLatestDialog();
        tap(open.findViewById(R.id.rp_open_button));
        // Opening the packet closes the dialog and starts the detail page, read on the next line.
        Waits.until(() -> !open.isShowing());
        Intent toDetail = shadowOf(chat).getNextStartedActivity();
        assertEquals(RedPacketDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // the taker's row says the packet was taken, readable on the taken look
        assertEquals("红包已领取", ((TextView) row(chat, shown(chat).indexOf(sent)).findViewById(R.id.tv_bri_target_send)).getText().toString());
        // After the take the bubble switches to the red_packet_send_invalid background, and both
        // texts must still read on it.
        for (int id : bubbleTexts) com.ixtavan.ei.Rows.assertReadsOn(row(chat, shown(chat).indexOf(sent)).findViewById(id), R.drawable.red_packet_send_invalid);

        // ME already took a share through the dialog, so this grab returns that share; OTHER's
        // grab takes the second.
        String mine = (String) GiftBackend.grab(ME, number).get("money");
        String theirs = (String) GiftBackend.grab(OTHER, number).get("money");
        // Shares are random but add up: for example 3.27 and 6.73 make 10.00.
        assertEquals("the shares add up to the packet", new BigDecimal("10.00"), new BigDecimal(mine).add(new BigDecimal(theirs)));
        assertEquals("3 nothing left", 3, GiftBackend.grab(PEER, number).get("grabStatus"));
        // each take's notice once in the chat of the sender (who took one share too); none reaches the third member
        Waits.until(() -> notices(chat).size() == 2);
        // The sender's own take comes first, then the other member's.
        assertEquals(Arrays.asList("你领取了自己的红包", "Zhou Yu领取了你的红包"), notices(chat));
        for (IMMessage notice : shown(chat)) {
            // Take notices must not be stored for PEER, the member who took nothing.
            if (notice.getAttachment() instanceof RedPacketOpenedAttachment) assertNull(Store.find(PEER, notice.getUuid()));
        }
        // Example: from 100.00, paying 10.00 and getting back 3.27 leaves 93.27.
        assertEquals("my share went to my wallet", balance.subtract(new BigDecimal("10.00")).add(new BigDecimal(mine)),
                new BigDecimal(MeBackend.balance()));

        RedPacketDetailActivity detail = Robolectric.buildActivity(RedPacketDetailActivity.class, toDetail).setup().get();
        // the title bar's 红包详情 and 红包记录 read on its background
        ViewGroup bar = detail.getTitleBarLayout();
        int titles = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (!(bar.getChildAt(i) instanceof TextView)) continue;
            // Each TextView in the title bar must read on the red packet status-bar background.
            com.ixtavan.ei.Rows.assertReadsOn((TextView) bar.getChildAt(i), R.drawable.library_red_packet_status_bar_bg);
            titles++;
        }
        // Exactly two title texts must sit in the bar.
        assertEquals(2, titles);
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // Waits for the header plus one row for each of the two takers.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("header and both takers", 3, list.getAdapter().getItemCount());
        assertTrue(((TextView) detailHeader(detail).findViewById(R.id.countTextView)).getText().toString().startsWith("2个红包，共10.00元"));
        assertEquals(mine, ((TextView) detailHeader(detail).findViewById(R.id.amountTextView)).getText().toString());
        List<String> takers = new java.util.ArrayList<>();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < list.getChildCount(); i++) {
            takers.add(((TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString());
        }
        // Sorted by natural order because the takers arrive in any order.
        takers.sort(null);
        assertEquals("the takers by name", Arrays.asList("Lin Xiao", "Zhou Yu"), takers);

        // Opened by its route; ARouter starts it from the application context, so the intent is
        // read from the application's shadow.
        ARouter.getInstance().build("/message/redpacket/record").navigation(app);
        Intent toRecords = shadowOf(app).getNextStartedActivity();
        assertEquals(RedPacketRecordsActivity.class.getName(), toRecords.getComponent().getClassName());
        RedPacketRecordsActivity records = Robolectric.buildActivity(RedPacketRecordsActivity.class, toRecords).setup().get();
        com.ixtavan.ei.Rows.assertIconReadsOn(records.findViewById(R.id.iv_back), 3); // the back icon reads on its ground
        View pager = records.findViewById(R.id.viewPager);
        // Lays out the view pager so its fragments create views and load records.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1800);
        // The summary view belongs to a pager page and may not exist yet, so null is allowed while
        // waiting.
        Waits.until(() -> {
            TextView summary = records.findViewById(R.id.recordsSummaryText);
            return summary != null && summary.getText().toString().contains(mine);
        });
        assertTrue(((TextView) records.findViewById(R.id.recordsSummaryText)).getText().toString().contains(mine));
        // 我收到的: the newest row is this packet, named by its team
        RecyclerView received = records.findViewById(R.id.recordsRecyclerView);
        // Measured and laid out on each poll so rows bound after loading become children.
        Waits.until(() -> {
            received.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            received.layout(0, 0, 1080, 1800);
            return received.getChildCount() > 0;
        });
        // Child 0 is the newest received record, named after the team.
        assertEquals("Design", ((TextView) received.getChildAt(0).findViewById(R.id.red_packet_to_name)).getText().toString());

        // 我发出的: the packet's row names the team it went to
        ((com.google.android.material.tabs.TabLayout) records.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // A one-element array lets the lambda store the row it finds, since captured locals must
        // be effectively final.
        TextView[] to = {null};
        Waits.until(() -> {
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 1800);
            for (androidx.fragment.app.Fragment f : records.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof com.netease.nim.demo.redpacket.ui.RedPacketPayRecordsFragment) || f.getView() == null) continue;
                // Reads the row at adapter position 1 of the sent-records fragment, once that
                // fragment has a view.
                View row = ((RecyclerView) f.getView().findViewById(R.id.recordsRecyclerView)).getLayoutManager().findViewByPosition(1);
                if (row != null) to[0] = row.findViewById(R.id.red_packet_to_name);
            }
            return to[0] != null;
        });
        String sentTo = to[0].getText().toString();
        // The sent record reads 发群红包给 followed by the team name.
        assertEquals("发群红包给Design", sentTo);
    }

    @Test
    public void anEqualTeamPacketGivesEveryMemberTheTypedAmount() {
        // A third member so the equal packet has three takers besides the sender.
        StandInIM.registerAccount("ei10004", "Xu Ran", null);
        Team team = StandInIM.createTeam(PEER, "Stores", Arrays.asList(ME, OTHER, "ei10004"));
        ShadowLooper.idleMainLooper();
        BigDecimal balance = new BigDecimal(MeBackend.balance());
        SessionHelper.startTeamSession(app, team.getId());
        TeamMessageActivity chat = openChat(TeamMessageActivity.class);
        TeamRedPacketActivity screen = Robolectric.buildActivity(TeamRedPacketActivity.class, tapRedPacketAction(chat).intent).setup().get();
        // Switches from the lucky-draw type to equal shares, so the amount typed is each share's.
        tap(screen.findViewById(R.id.redpacket_is_psq_)); // 改为普通红包
        // Three packets of 1.50 each, paid at once through the pay dialog's submit button.
        touch(fillAndSend(screen, "3", "1.50", "Tea").findViewById(R.id.redpacket_submit_button));
        Waits.until(screen::isFinishing);
        // 3 x 1.50 = 4.50 leaves the balance.
        assertEquals("3 x 1.50 paid", balance.subtract(new BigDecimal("4.50")), new BigDecimal(MeBackend.balance()));
        long number = lastGift();
        for (String member : Arrays.asList(PEER, OTHER, "ei10004")) { // the sender takes none, leaving the records to the other tests
            // Every member gets exactly the typed 1.50.
            assertEquals(member + " takes the typed amount", "1.50", GiftBackend.grab(member, number).get("money"));
        }
    }

    @Test
    public void aPacketTheBalanceCannotCoverGoesToWeChatAndStaysUnpaid() {
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = openChat(P2PMessageActivity.class);
        ShadowActivity.IntentForResult started = tapRedPacketAction(chat);
        P2PRedPacketActivity screen = Robolectric.buildActivity(P2PRedPacketActivity.class, started.intent).setup().get();
        String balance = MeBackend.balance();
        int before = GiftBackend.numbers().size();

        // One more than the balance, for example "92.20" for a balance of "91.20"; toPlainString
        // keeps the amount out of exponent notation.
        View pay = fillAndSend(screen, null, new BigDecimal(balance).add(new BigDecimal("1")).toPlainString(), "Too much");
        // The balance option is disabled when it cannot cover the amount.
        assertFalse("the balance cannot be chosen", pay.findViewById(R.id.redpacket_paytype_lingxi).isEnabled());
        tap(pay.findViewById(R.id.redpacket_submit_button));

        // The backend order is created even though nothing is paid.
        Waits.until(() -> GiftBackend.numbers().size() > before);
        long number = lastGift();
        // Status 0, as the message says, is an order made but not paid.
        assertEquals("the order is made but not paid", 0, GiftBackend.giftStatus(number));
        // The balance string must be unchanged.
        assertEquals(balance, MeBackend.balance());
        assertFalse("the screen stays: nothing is sent", screen.isFinishing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull("the screen says why", alert);
        try {
            GiftBackend.grab(PEER, number);
            throw new AssertionError("an unpaid packet cannot be taken");
        } catch (backend.LocalBackend.Fail refused) {
            assertEquals(3002, refused.code);
        }
    }

    @Test
    public void thePayDialogClosesAtItsCloseIconWithoutAnOrder() {
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = openChat(P2PMessageActivity.class);
        ShadowActivity.IntentForResult started = tapRedPacketAction(chat);
        P2PRedPacketActivity screen = Robolectric.buildActivity(P2PRedPacketActivity.class, started.intent).setup().get();
        int before = GiftBackend.numbers().size();
        View pay = fillAndSend(screen, null, "1", "Coffee");
        // The close icon dismisses the dialog without placing an order.
        touch(pay.findViewById(R.id.item_close_icon));
        Waits.until(() -> screen.getSupportFragmentManager().findFragmentByTag("RedPacketPayDialogFragment") == null);
        assertEquals("the dialog is closed", null, screen.getSupportFragmentManager().findFragmentByTag("RedPacketPayDialogFragment"));
        // The number of orders stays as it was before the dialog opened.
        assertEquals("nothing was ordered", before, GiftBackend.numbers().size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void amountAndCountLimitsKeepSendOff() {
        Team team = StandInIM.createTeam(PEER, "Ops", Arrays.asList(ME, OTHER));
        ShadowLooper.idleMainLooper();
        SessionHelper.startTeamSession(app, team.getId());
        TeamMessageActivity chat = openChat(TeamMessageActivity.class);
        ShadowActivity.IntentForResult started = tapRedPacketAction(chat);
        TeamRedPacketActivity screen = Robolectric.buildActivity(TeamRedPacketActivity.class, started.intent).setup().get();
        EditText count = screen.findViewById(R.id.redpacket_total_count);
        EditText money = screen.findViewById(R.id.redpacket_total_money);
        View send = screen.findViewById(R.id.redpacket_send_button);
        TextView moneyError = screen.findViewById(R.id.money_error_tip_layout);
        TextView moneyHead = screen.findViewById(R.id.message_redpacket_money_tv);
        // the count field says what it takes: its label stands right above it
        ViewGroup form = (ViewGroup) count.getParent().getParent();
        View countLabel = form.getChildAt(form.indexOfChild((View) count.getParent()) - 1);
        assertTrue("the count field is labelled", countLabel instanceof TextView && countLabel.isShown() && "红包个数".contentEquals(((TextView) countLabel).getText()));
        assertEquals("金额", moneyHead.getText().toString());

        count.setText("10");
        // 0.05 across 10 packets is 0.005 each, below the 0.01 minimum, so send stays disabled.
        money.setText("0.05");
        assertFalse(send.isEnabled());
        assertEquals("单个红包金额不能低于0.01元", moneyError.getText().toString());

        // 6000 across 10 packets is 600 each, above the 500.00 maximum.
        money.setText("6000");
        assertFalse(send.isEnabled());
        assertEquals("单个红包金额不能超过500.00元", moneyError.getText().toString());

        money.setText("100");
        // 300 packets is above the 200 limit, even though 100 across them would pass the
        // per-packet check.
        count.setText("300");
        assertFalse(send.isEnabled());
        assertEquals("红包个数不能超过200个", ((TextView) screen.findViewById(R.id.count_error_tip_layout)).getText().toString());

        // 100 across 5 packets is 20 each, inside every limit, so send turns on.
        count.setText("5");
        assertTrue(send.isEnabled());
        TextView type = screen.findViewById(R.id.redpacket_is_psq);
        TextView other = screen.findViewById(R.id.redpacket_is_psq_);
        assertEquals("当前为拼手气红包", type.getText().toString());
        assertEquals("the switch names the type it switches to", "改为普通红包", other.getText().toString());
        // Switching to equal shares divides the total: 100 over 5 makes 20.00 each, while the
        // total shown stays 100.00.
        tap(other);
        assertEquals("当前为普通红包", type.getText().toString());
        assertEquals("改为拼手气红包", other.getText().toString());
        assertEquals("the amount is each packet's", "单个金额", moneyHead.getText().toString());
        assertEquals("equal shares: 100 in all becomes 20 each", "20.00", money.getText().toString());
        assertEquals("100.00", ((TextView) screen.findViewById(R.id.redpacket_amount)).getText().toString());
    }

    @Test
    public void theChosenCoverShowsOnTheSendScreen() {
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = openChat(P2PMessageActivity.class);
        ShadowActivity.IntentForResult started = tapRedPacketAction(chat);
        P2PRedPacketActivity screen = Robolectric.buildActivity(P2PRedPacketActivity.class, started.intent).setup().get();

        // The cover screen starts for a result, which carries the chosen cover back to the send
        // screen.
        tap(screen.findViewById(R.id.redpacket_cover));
        ShadowActivity.IntentForResult toCover = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RedPacketCoverActivity.class.getName(), toCover.intent.getComponent().getClassName());
        RedPacketCoverActivity cover = Robolectric.buildActivity(RedPacketCoverActivity.class, toCover.intent).setup().get();
        // the back icon (the title bar's left view) reads on the send and the cover screens' title bars
        com.ixtavan.ei.Rows.assertIconReadsOn((android.widget.ImageView) screen.getTitleBarLayout().getChildAt(1), 3);
        com.ixtavan.ei.Rows.assertIconReadsOn((android.widget.ImageView) cover.getTitleBarLayout().getChildAt(1), 3);
        androidx.viewpager2.widget.ViewPager2 pages = cover.findViewById(R.id.coverViewPager);
        // Waits until more than one cover is loaded, so page 1 exists.
        Waits.until(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() > 1);
        // Jumps to page 1 without smooth scrolling, so no animation has to finish.
        pages.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertEquals("Spring", ((TextView) cover.findViewById(R.id.coverNameText)).getText().toString());
        // Confirming finishes the cover screen and sets its result.
        tap(cover.findViewById(R.id.confirmBtn));
        assertTrue(cover.isFinishing());
        // The cover screen's result is handed to the send screen by hand, as Robolectric does not
        // deliver it.
        shadowOf(screen).receiveResult(toCover.intent, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
        assertEquals("Spring", ((TextView) screen.findViewById(R.id.coverNameText)).getText().toString());
    }
}
