/*
 * Exercises the favourites list and the team points list end to end. Messages are injected through
 * StandInIM, long-pressed in the real chat screens and acted on through the long-press menu. The
 * results are then checked both in the repositories, read with blockingFirst, and in the screens
 * that list them. The local backend starts once per class; before each test the IM, media and
 * point backends are reset and the user logs in again, so no favourite or point from an earlier
 * test remains. Point tests reopen the team chat after pointing and read the banner from the new
 * screen.
 */
package com.ixtavan.ei.message;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.Rows;
import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.data.repo.CollectionRepository;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.CurrentUserInfo;
import com.ixtavan.ei.common.webbrowser.WebBrowserActivity;
import com.ixtavan.ei.main.MainActivity;
import com.ixtavan.ei.main.widget.BottomNavigationBar;
import com.ixtavan.ei.message.data.repo.PointApiRepository;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamInfoActivity;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamPointListActivity;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import backend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites list (me tab) and the team points list (team info), each filled from the chat's long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndPointsTest {

    /**
     * IM code of the signed-in user; every test acts as this account.
     */
    private static final String ME = "ei10001";
    /**
     * IM code of the other party; the from-labels below expect this account's display name.
     */
    private static final String PEER = "ei10002";
    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the whole class; per-test state is cleared in signIn instead.
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // The IM and both backends are cleared before the login, so the session that follows
        // starts empty.
        StandInIM.reset();
        backend.MediaBackend.reset();
        backend.PointBackend.reset();
        CurrentUserInfo user = new CurrentUserInfo();
        user.setImCode(ME);
        user.setName("Lin Xiao");
        // AuthManager must hold the user and a token derived from the IM code before the IM login
        // below reads them.
        AuthManager.getInstance().login("token-" + ME, user);
        new IMLoginServiceImpl().startIMLogin(app);
        // The IM login runs asynchronously; messages sent before StandInIM reports this account as
        // logged in could miss the session.
        Waits.until(() -> ME.equals(StandInIM.loggedInAccount()));
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> screen) {
        return SignIn.next(screen);
    }

    /** The first row of a list, once it shows one. */
    private static View firstRow(Activity screen, int listId) {
        // The list must carry this id on the given screen; findViewById returning null would fail
        // inside the wait.
        RecyclerView list = screen.findViewById(listId);
        Waits.until(() -> {
            // Each poll measures the list at exactly 720 by 4000 px and lays it out, because no
            // rows are attached until a layout pass runs; the 4000 px height leaves room for many
            // rows at once.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 4000);
            return list.getChildCount() > 0;
        });
        // Child 0 is the topmost laid-out row, which is the first adapter item only while the list
        // has not scrolled.
        return list.getChildAt(0);
    }

    /** Where a view's top shows in its window, once the window is laid out. */
    private static int top(View v) {
        // getLocationInWindow fills x at index 0 and y at index 1; the values mean something only
        // after the window has been laid out.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    /** Where a view's bottom shows in its window. */
    private static int bottom(View v) {
        return top(v) + v.getHeight();
    }

    /** The text of a list's last laid-out row. */
    private static String newest(RecyclerView list) {
        // An empty list and a last row without a text body, such as a file row, both give null
        // here and read as an empty string, so callers compare against a message text without a
        // null check.
        TextView text = list.getChildCount() == 0 ? null : list.getChildAt(list.getChildCount() - 1).findViewById(R.id.nim_message_item_text_body);
        return text == null ? "" : text.getText().toString();
    }

    /** Long-presses the chat's newest message and picks a label in its menu. */
    private void longPressLastMessage(Activity chat, int label) {
        // firstRow is called only to force a layout and wait until a row exists; its result is not
        // needed.
        firstRow(chat, R.id.messageListView);
        RecyclerView list = chat.findViewById(R.id.messageListView);
        // The last laid-out child is taken as the newest message, and the long press goes to the
        // content view inside that row.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_content).performLongClick();
        Rows.pick(label);
    }

    @Test
    public void aMessageFavouredInTheChatIsListedFromTheMeTabAndCancelled() {
        // The message is delivered before the chat opens, so it is already in the history the chat
        // loads.
        StandInIM.sendText(PEER, ME, "Keep this address");
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = next(P2PMessageActivity.class);
        // Waits until the peer's user info is available, since the favourite's from-label later
        // shows the peer's display name.
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo(PEER) != null);
        longPressLastMessage(chat, R.string.message_collection);
        // favourites reads the repository, so the count moving from 0 to 1 shows the favourite
        // reached the server and not only the screen.
        Waits.until(() -> favourites() == 1);
        // and a document page's file, favoured from its H5 page's menu
        IMMessage file = MessageBuilder.createFileMessage(PEER, SessionTypeEnum.P2P, new File(app.getCacheDir(), "plan.pdf"), "plan.pdf");
        // The file message rides on the page intent, so favouriting the page stores that file
        // rather than the page link.
        Intent document = new Intent(app, WebBrowserActivity.class).putExtra(WebBrowserActivity.URL_TAG, "http://localhost:" + LocalBackend.PORT + "/h5/help.html")
                .putExtra(WebBrowserActivity.USE_WPS_OPEN, true).putExtra(WebBrowserActivity.FILE_MESSAGE, file);
        WebBrowserActivity page = Robolectric.buildActivity(WebBrowserActivity.class, document).setup().get();
        page.findViewById(R.id.rightViewMore).performClick();
        // The more-button opens a PopupWindow; its menu list is read from the latest popup window
        // Robolectric recorded.
        RecyclerView pageMenu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.browserBottomRecyclerView);
        Waits.until(() -> pageMenu.getChildCount() > 1);
        // Waits for at least two entries and taps the second one, the favourite entry on a page
        // opened with a file.
        pageMenu.getChildAt(1).performClick();
        Waits.until(() -> favourites() == 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(com.ixtavan.ei.R.id.mainBottomBar)).getBottomItemView(3).performClick();
        main.findViewById(R.id.mePageMyCollection).performClick();
        CollectionActivity favourites = next(CollectionActivity.class);
        firstRow(favourites, R.id.collectionRecyclerView);
        RecyclerView list = favourites.findViewById(R.id.collectionRecyclerView);
        // Two favourites show, newest first: the file favoured last is row 0 and the text message
        // is row 1.
        assertEquals(2, list.getChildCount());
        assertEquals("plan.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.message_item_file_name_label)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals("Keep this address", ((TextView) row.findViewById(R.id.tv_details)).getText().toString());
        // The from-label is built through the string resource with the peer's display name, so a
        // change to that format string changes the expectation too.
        assertEquals(app.getString(R.string.message_collection_from_p2p, "Chen Mo"),
                ((TextView) row.findViewById(R.id.messageFromSession)).getText().toString());

        row.findViewById(R.id.more_view).performClick();
        Rows.pick(R.string.message_collection_cancel);
        // Waits on both the repository and the adapter, because the row leaves the list only after
        // the server has answered the cancel.
        Waits.until(() -> favourites() == 1 && list.getAdapter().getItemCount() == 1);
        // firstRow lays the list out again, so the remaining record is now child 0 and its
        // more-button is live.
        firstRow(favourites, R.id.collectionRecyclerView).findViewById(R.id.more_view).performClick();
        Rows.pick(R.string.message_collection_cancel);
        View empty = favourites.findViewById(R.id.collectionEmpty);
        // Once the last favourite is cancelled the empty view is shown instead of the list.
        Waits.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, favourites());
    }

    private static int favourites() {
        // Reads page 1 with a page size of 10 from the repository, so any count above ten would be
        // capped at ten.
        return CollectionRepository.Companion.getInstance().getCollection("1", "10").blockingFirst().getRecords().size();
    }

    @Test
    public void aMessagePointedInTheTeamChatIsListedFromTheTeamInfoAndCancelled() {
        Team team = StandInIM.createTeam(ME, "Design", Arrays.asList(ME, PEER));
        // Idling the main looper runs the callbacks of the team creation before any message is
        // sent to the team.
        ShadowLooper.idleMainLooper();
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo(PEER) != null);
        // Six filler messages come before the one that is pointed, so the list holds more than a
        // handful of rows and the checks that the newest row ends above the input bar involve
        // scrolling.
        for (int i = 1; i <= 6; i++) StandInIM.sendTeamText(PEER, team.getId(), "Draft " + i);
        StandInIM.sendTeamText(PEER, team.getId(), "Release on Friday");
        SessionHelper.startTeamSession(app, team.getId());
        TeamMessageActivity chat = next(TeamMessageActivity.class);
        longPressLastMessage(chat, R.string.message_add_point);
        // Polls the server's point list for the team until exactly one point is stored.
        Waits.until(() -> PointApiRepository.Companion.getInstance().queryPointList(team.getId()).blockingFirst().getPointList().size() == 1);
        // Opening the session again gives a new chat screen, and the banner is read from that one.
        SessionHelper.startTeamSession(app, team.getId());
        TeamMessageActivity again = next(TeamMessageActivity.class);
        TextView banner = again.findViewById(R.id.messageTeamPointContent);
        Waits.until(banner::isShown);
        assertEquals("the chat opened again shows the point's banner", "Release on Friday", banner.getText().toString());
        // the list's first row starts below the banner; closed, the list takes its room again
        View point = again.findViewById(R.id.messageTeamPointView);
        RecyclerView list = again.findViewById(R.id.messageListView);
        // the newest row shows whole above the input bar, and so does a message that then arrives
        Waits.until(() -> newest(list).equals("Release on Friday") && bottom(list.getChildAt(list.getChildCount() - 1)) <= bottom(list));
        assertTrue("the newest row ends above the input bar", bottom(list.getChildAt(list.getChildCount() - 1)) <= bottom(list));
        StandInIM.sendTeamText(PEER, team.getId(), "Ship it");
        // A message arriving while the chat is open must become the last row and still end inside
        // the list.
        Waits.until(() -> newest(list).equals("Ship it") && bottom(list.getChildAt(list.getChildCount() - 1)) <= bottom(list));
        assertEquals("a message that arrives shows", "Ship it", newest(list));
        assertTrue("the arrived row ends above the input bar", bottom(list.getChildAt(list.getChildCount() - 1)) <= bottom(list));
        // The banner's top is captured before it is closed, since closing it sets its height to
        // zero.
        int bannerTop = top(point);
        // Also requiring a non-zero banner height keeps a collapsed banner from passing the layout
        // check.
        assertTrue("the list starts below the banner", top(list) >= bannerTop + point.getHeight() && point.getHeight() > 0);
        point.findViewById(R.id.messageTeamPointGone).performClick();
        // Closing makes the banner GONE, and the list moves up until its top equals the banner's
        // former top.
        Waits.until(() -> point.getVisibility() == View.GONE && top(list) == bannerTop);
        assertEquals("closed, the list starts where the banner did", bannerTop, top(list));

        // The more icon of the first chat screen opens the team info screen.
        chat.findViewById(R.id.moreImageView).performClick();
        AdvancedTeamInfoActivity info = next(AdvancedTeamInfoActivity.class);
        // the row and the screen it opens are titled with the team's points, not its announcement
        TextView rowTitle = info.findViewById(R.id.team_point_layout).findViewById(R.id.item_title);
        // The row title is compared with the fixed text the team's points use.
        assertEquals("群重点", rowTitle.getText().toString());
        info.findViewById(R.id.team_point_layout).performClick();
        AdvancedTeamPointListActivity points = next(AdvancedTeamPointListActivity.class);
        ArrayList<View> title = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given string, ignoring case, so
        // a count of one means the title appears once on the points screen.
        points.getWindow().getDecorView().findViewsWithText(title, "群重点", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        View row = firstRow(points, R.id.pointRecyclerView);
        assertEquals("Release on Friday", ((TextView) row.findViewById(R.id.pointTextDetail)).getText().toString());
        TextView from = row.findViewById(R.id.pointImFrom);
        // The from-label fills in only after the sender's info is read, so it is polled until it
        // has text.
        Waits.until(() -> from.getText().length() > 0);
        assertEquals(app.getString(R.string.message_team_point_from, "Chen Mo"), from.getText().toString());

        row.findViewById(R.id.pointMore).performClick();
        // Cancelling from the row's more-menu must empty both the screen and the server's point
        // list.
        Rows.pick(R.string.message_cancel_point);
        View empty = points.findViewById(R.id.pointEmpty);
        Waits.until(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(PointApiRepository.Companion.getInstance().queryPointList(team.getId()).blockingFirst().getPointList().isEmpty());
    }

    /** A new team's chat whose newest message, "Berth 31", was pointed, opened again: its banner shows the point. */
    private TeamMessageActivity pointedTeamChat(String name) {
        // A new team is made on each call, so two calls in one test give two separate teams and
        // two separate banners.
        Team team = StandInIM.createTeam(ME, name, Arrays.asList(ME, PEER));
        ShadowLooper.idleMainLooper();
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo(PEER) != null);
        StandInIM.sendTeamText(PEER, team.getId(), "Berth 31");
        SessionHelper.startTeamSession(app, team.getId());
        // The newest message, Berth 31, is pointed from the first chat screen; the check then
        // happens on a screen opened afterwards.
        longPressLastMessage(next(TeamMessageActivity.class), R.string.message_add_point);
        Waits.until(() -> PointApiRepository.Companion.getInstance().queryPointList(team.getId()).blockingFirst().getPointList().size() == 1);
        SessionHelper.startTeamSession(app, team.getId());
        TeamMessageActivity chat = next(TeamMessageActivity.class);
        TextView banner = chat.findViewById(R.id.messageTeamPointContent);
        Waits.until(banner::isShown);
        assertEquals("Berth 31", banner.getText().toString());
        return chat;
    }

    /** The open chat's banner follows the owner's forced revoke of the pointed message, and a cancel of the point. */
    @Test
    public void theOpenTeamChatsPointBannerFollowsARevokeAndACancel() {
        TeamMessageActivity chat = pointedTeamChat("Harbour Desk");
        TextView banner = chat.findViewById(R.id.messageTeamPointContent);
        // The signed-in user created the team, so the forced-withdraw entry is on the menu; its
        // result must reach the banner of the chat that is already open.
        longPressLastMessage(chat, R.string.message_strong_withdraw);
        String revoked = app.getString(R.string.this_message_has_been_revoke);
        Waits.until(() -> revoked.equals(banner.getText().toString()));
        assertEquals("a revoke of the pointed message shows in the open chat's banner", revoked, banner.getText().toString());

        TeamMessageActivity other = pointedTeamChat("Quay Office");
        View point = other.findViewById(R.id.messageTeamPointView);
        // Cancelling the point from the open chat's own menu must hide its banner without
        // reopening the chat.
        longPressLastMessage(other, R.string.message_cancel_point);
        Waits.until(() -> point.getVisibility() == View.GONE);
        assertFalse("取消重点 hides the open chat's banner", point.isShown());
    }
}
