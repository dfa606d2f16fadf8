/*
 * Drives the message module's screens against StandInIM and the MessageBackend, then checks both
 * what the screens show and what the backend or IM holds afterwards. It covers session groups and
 * their manager, the do-not-disturb drawer, team QR codes, the message tab's list and badges, and
 * forwarding and favouriting from chats and H5 pages. The local backend starts once per class;
 * before each test the backend and the IM are reset and SignIn.as logs in as ei10001. Helpers turn
 * screens into data: groupNames and sessionIds read lists, titleButton finds a title bar's
 * right-hand button, and forwardTo works the forward picker. Most steps poll with Waits.until
 * because the screens load over asynchronous calls.
 */
package com.ixtavan.ei.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.ixtavan.ei.SignIn;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.data.RecentPersonBean;
import com.ixtavan.ei.common.data.RecentType;
import com.ixtavan.ei.common.data.repo.CollectionRepository;
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity;
import com.ixtavan.ei.common.webbrowser.WebBrowserActivity;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixtavan.ei.contact.ui.SelectConversationActivity;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.LinkAttachment;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamInfoActivity;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import android.widget.EditText;
import org.robolectric.shadows.ShadowDialog;
import com.ixtavan.ei.contact.ui.SelectContactHomeActivity;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.main.MainActivity;
import com.ixtavan.ei.main.widget.BottomNavigationBar;
import com.ixtavan.ei.message.utils.SwipeMenuSessionHelper;
import com.netease.nim.uikit.business.recent.adapter.RecentContactAdapter;
import org.robolectric.shadows.ShadowPopupMenu;

import androidx.lifecycle.ViewModelProvider;

import com.ixtavan.ei.Rows;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.message.data.repo.SessionGroupApiRepository;
import com.ixtavan.ei.message.data.vo.AddOrRemoveSessionRequest;
import com.ixtavan.ei.message.data.vo.AddSessionGroupRequest;
import com.ixtavan.ei.message.data.vo.Session;
import com.ixtavan.ei.message.group.SessionGroupEditOrCreateActivity;
import com.ixtavan.ei.message.group.SessionGroupManagerActivity;
import com.ixtavan.ei.message.utils.SessionGroupHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.MessageBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message part's jobs, each from its screen on the IM and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() {
        // The reset comes before the sign-in, so the login sees only the groups and sessions a
        // fresh backend holds.
        MessageBackend.reset();
        StandInIM.reset();
        SignIn.as("ei10001", "Lin Xiao");
    }

    @Test
    public void sessionGroupIsCreatedOnTheServerAndReachesTheTabsThroughTheIm() {
        // An incoming message gives the user a session, so the group page has something to list.
        StandInIM.sendText("ei10002", "ei10001", "hello");
        SessionGroupEditOrCreateActivity page = Robolectric.buildActivity(SessionGroupEditOrCreateActivity.class,
                new Intent().putExtra(SessionGroupEditOrCreateActivity.INTENT_KEY_PAGE_TYPE,
                        SessionGroupEditOrCreateActivity.PAGE_TYPE_NEW_CREATE_SESSION_GROUP)).setup().get();
        page.checkNameAndSave("Projects");
        // groupNamed reads the backend's stored groups, so this wait proves the group was saved on
        // the server.
        Waits.until(() -> groupNamed("Projects") != null);
        assertNotNull(groupNamed("Projects"));
        // The tabs read the locally saved groups, which change only after this refresh.
        SessionGroupHelper.refreshFromServer();
        Waits.until(() -> SessionGroupHelper.getTabTitleFromLocal().stream().anyMatch(g -> g.getName().equals("Projects")));
        // Exactly one group with the name must exist after the refresh, so a refresh that adds a
        // second copy fails here.
        assertEquals(1, SessionGroupHelper.getSessionGroup().getGroupList().stream().filter(g -> g.getName().equals("Projects")).count());
        // The duplicate check with the new name must answer something other than -1, the value
        // passed in as its second argument.
        String id = SessionGroupHelper.checkDuplicateGroupName("Projects", "-1");
        assertTrue(!"-1".equals(id));
    }

    /**
     * Scans the groupList maps the backend holds and returns the first one with the given name, or
     * null when none matches.
     */
    private static Map<?, ?> groupNamed(String name) {
        for (Object g : (List<?>) MessageBackend.sessionGroups().get("groupList")) {
            if (name.equals(((Map<?, ?>) g).get("name"))) return (Map<?, ?>) g;
        }
        return null;
    }

    /** The group manager as the message tab's manager button opens it. */
    private static SessionGroupManagerActivity groupManager(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.groupTabLayout);
        // Waits for more than one tab, a sign that the groups have loaded, before the manager
        // button is tapped.
        Waits.until(() -> tabs.getTabCount() > 1);
        main.findViewById(R.id.groupTabManager).performClick();
        return SignIn.next(SessionGroupManagerActivity.class);
    }

    private static List<String> groupNames(SessionGroupManagerActivity manager) {
        RecyclerView rows = manager.findViewById(R.id.groupOrderRv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows of zero height, such as rows not yet laid out, are left out; groupRow relies on
            // a name's index here matching its child index, which holds only while no zero-height
            // row comes before it.
            if (row.getHeight() > 0) names.add(((TextView) row.findViewById(R.id.groupOrderSessionName)).getText().toString());
        }
        return names;
    }

    private static View groupRow(SessionGroupManagerActivity manager, String name) {
        RecyclerView rows = manager.findViewById(R.id.groupOrderRv);
        // An unknown name gives index -1, and getChildAt returns null for it, so a caller fails
        // when it first uses the row.
        return rows.getChildAt(groupNames(manager).indexOf(name));
    }

    /** A title bar's right-hand button (new group, save). */
    private static View titleButton(com.ixtavan.ei.library.base.BaseActivity page) {
        ViewGroup bar = page.getTitleBarLayout();
        // The last child of the title bar is taken as its right-hand button, which is new group on
        // the manager and save on the edit page.
        return bar.getChildAt(bar.getChildCount() - 1);
    }

    /** Names the group on its edit page, adds the sessions as the picker answers them, and saves. */
    private static void saveGroup(SessionGroupEditOrCreateActivity page, String name, String... peers) {
        ((EditText) page.findViewById(R.id.groupNameEt)).setText(name);
        RecyclerView sessions = page.findViewById(R.id.groupSessionRv);
        // Waits for the add row, which is child 0 of the session list.
        Waits.until(() -> sessions.getChildCount() > 0);
        sessions.getChildAt(0).performClick();
        // Tapping the add row starts the session picker for a result; the intent recorded by
        // Robolectric is needed to send that result back.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        ArrayList<RecentPersonBean> picked = new ArrayList<>();
        // Each picked session is a P2P bean whose id and name are both the peer's IM code.
        for (String peer : peers) picked.add(new RecentPersonBean(peer, peer, "", RecentType.P2P, "", ""));
        // The picker's answer is delivered to the edit page by hand under the selectedSessionList
        // key, as the picker would return it.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selectedSessionList", picked));
        // The adapter holds the add row plus one row per peer, so two peers give three items.
        Waits.until(() -> sessions.getAdapter().getItemCount() == peers.length + 1);
        titleButton(page).performClick();
        Waits.until(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    @Test
    public void groupManagerCreatesTwoGroupsRefusesAnEmptyNameAndReordersThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SessionGroupManagerActivity manager = groupManager(main);
        Waits.until(() -> groupNames(manager).equals(Arrays.asList("Handle later", "Personal chats")));
        assertEquals(Arrays.asList("Handle later", "Personal chats"), groupNames(manager));

        titleButton(manager).performClick();
        SessionGroupEditOrCreateActivity create = SignIn.next(SessionGroupEditOrCreateActivity.class);
        titleButton(create).performClick();
        // Saving with an empty name shows the prompt toast and leaves the page open.
        assertEquals("Please enter a group name", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_prompt)).getText().toString());
        assertFalse(create.isFinishing());
        saveGroup(create, "Clients", "ei10002", "ei10003");
        titleButton(manager).performClick();
        saveGroup(SignIn.next(SessionGroupEditOrCreateActivity.class), "Family", "ei10004", "ei10005");
        // Four rows: the two groups that were there before plus the two just created.
        Waits.until(() -> groupNames(manager).size() == 4);
        assertEquals(Arrays.asList("Handle later", "Personal chats", "Clients", "Family"), groupNames(manager));
        // The row's counter reads from the two sessions saved with the group.
        assertEquals("2 sessions", ((TextView) groupRow(manager, "Family").findViewById(R.id.groupOrderSessionNumber)).getText().toString());

        // the user holds the "Family" row and drags it above "Clients": the tabs follow
        RecyclerView rows = manager.findViewById(R.id.groupOrderRv);
        View row = groupRow(manager, "Family");
        // The centre of the row in the list's coordinates, since getTop is relative to the list.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the long-press timeout lets the long press that starts the drag fire before
        // any move arrives.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 15; i++) {
            // Fifteen moves, each a tenth of a row higher than the last, end one and a half rows
            // up; with a 100 px row the finger moves 10 px per step to 150 px above the start.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - row.getHeight() * i / 10f, 0));
            // Each move is followed by 20 ms of main-looper time so the list can handle it before
            // the next one.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - row.getHeight() * 1.5f, 0));
        // A second of idle time lets the drop and the resulting save run before the tabs are
        // checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        TabLayout tabs = main.findViewById(R.id.groupTabLayout);
        Waits.until(() -> tabs.getTabCount() == 4 && "Family".equals(String.valueOf(tabs.getTabAt(2).getText())));
        assertEquals(Arrays.asList("Handle later", "Personal chats", "Family", "Clients"), groupNames(manager));
        assertEquals("Family", String.valueOf(tabs.getTabAt(2).getText()));
        assertEquals("Clients", String.valueOf(tabs.getTabAt(3).getText()));
    }

    @Test
    public void groupManagerSwitchesThePersonalChatsTabOnEditsAndDeletesAGroup() {
        // A group named Team holding two sessions is made on the server before the main screen
        // starts, so the screen loads it with the others.
        SessionGroupApiRepository.Companion.getINSTANCE().addSessionGroup(new AddSessionGroupRequest("Team", 1, "5",
                new ArrayList<>(Arrays.asList(new Session("ei10002", 1), new Session("ei10003", 1))))).blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.groupTabLayout);
        // Three tabs, with Team among them while Personal chats is not a tab.
        Waits.until(() -> tabs.getTabCount() == 3);
        SessionGroupManagerActivity manager = groupManager(main);
        Waits.until(() -> groupNames(manager).equals(Arrays.asList("Handle later", "Personal chats", "Team")));

        // Switching Personal chats on adds it as a tab at index 2, which makes four tabs.
        groupRow(manager, "Personal chats").findViewById(R.id.groupOrderSwitch).performClick();
        Waits.until(() -> tabs.getTabCount() == 4);
        assertEquals("Personal chats", String.valueOf(tabs.getTabAt(2).getText()));

        groupRow(manager, "Team").performClick();
        SessionGroupEditOrCreateActivity edit = SignIn.next(SessionGroupEditOrCreateActivity.class);
        assertEquals("Team", ((EditText) edit.findViewById(R.id.groupNameEt)).getText().toString());
        // the add row and both sessions are on the page; the last one is removed by its icon
        RecyclerView sessions = edit.findViewById(R.id.groupSessionRv);
        // The add row plus the group's two sessions make three adapter items.
        Waits.until(() -> sessions.getAdapter().getItemCount() == 3);
        assertEquals(3, Rows.shown(sessions).size());
        // Child 2 is the last session row; its remove icon must be drawn with a real size before
        // it is tapped.
        ImageView remove = sessions.getChildAt(2).findViewById(R.id.sessionDelete);
        assertTrue(remove.isShown() && remove.getWidth() > 0 && remove.getHeight() > 0);
        // avatar, name and remove icon side by side, the icon drawn
        View avatar = sessions.getChildAt(2).findViewById(R.id.sessionAvatar), sessionName = sessions.getChildAt(2).findViewById(R.id.sessionName);
        // In row coordinates, avatar, name and remove icon must follow each other from left to
        // right without overlapping.
        assertTrue(avatar.getWidth() > 0 && avatar.getRight() <= sessionName.getLeft() && sessionName.getRight() <= remove.getLeft());
        // The icon's vertical span overlaps the avatar's, so both sit on the same line of the row.
        assertTrue(remove.getTop() < avatar.getBottom() && avatar.getTop() < remove.getBottom());
        assertTrue(remove.getDrawable() != null && remove.getDrawable().getIntrinsicWidth() > 0);
        remove.performClick();
        // the name stops at 10, as its counter says
        ((EditText) edit.findViewById(R.id.groupNameEt)).setText("Project Kite");
        // The name field keeps ten characters, so the twelve characters of Project Kite are cut to
        // Project Ki.
        assertEquals("Project Ki", ((EditText) edit.findViewById(R.id.groupNameEt)).getText().toString());
        ((EditText) edit.findViewById(R.id.groupNameEt)).setText("Work");
        titleButton(edit).performClick();
        Waits.until(() -> groupNames(manager).contains("Work"));
        assertEquals(Arrays.asList("Handle later", "Personal chats", "Work"), groupNames(manager));
        // After the removal only one session is saved with the renamed group.
        assertEquals(1, ((List<?>) groupNamed("Work").get("sessionList")).size());

        groupRow(manager, "Work").performClick();
        SessionGroupEditOrCreateActivity work = SignIn.next(SessionGroupEditOrCreateActivity.class);
        work.findViewById(R.id.deleteGroup).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waits.until(() -> groupNames(manager).size() == 2);
        assertEquals(Arrays.asList("Handle later", "Personal chats"), groupNames(manager));
        // With the group gone, three tabs remain, since Personal chats stays switched on.
        assertEquals(3, tabs.getTabCount());
    }

    @Test
    public void notDisturbDrawerShowsTheSessionsInTheMessageBox() {
        StandInIM.sendText("ei10002", "ei10001", "in the box");
        StandInIM.sendText("ei10003", "ei10001", "not in the box");
        StandInIM.sendText("ei10004", "ei10001", "also in the box");
        // Adds the sessions of ei10002 and ei10004 to the group with id g-box on the server,
        // leaving ei10003's session out.
        SessionGroupApiRepository.Companion.getINSTANCE()
                .addSession(new AddOrRemoveSessionRequest("g-box", java.util.Arrays.asList(new Session("ei10002", 1), new Session("ei10004", 1))))
                .blockingFirst();
        // The helper answers from the locally saved groups, so they are refreshed from the server
        // first.
        groupsFromServer();
        assertTrue(SessionGroupHelper.isDrawerGroupSession("ei10002"));

        NotDisturbDrawerActivity drawer = Robolectric.buildActivity(NotDisturbDrawerActivity.class).setup().get();
        Waits.until(() -> drawer.getMViewModel().getDrawerRecentContacts().size() == 2);
        List<String> rows = Rows.shown(drawer.findViewById(R.id.rv_noDisturbDrawer));
        assertEquals(2, rows.size());
        // Newest first: the row of ei10004 comes first. The text of ei10003's message also
        // contains in the box, so only the count of two keeps that session out.
        assertTrue(rows.toString(), rows.get(0).contains("also in the box") && rows.get(1).contains("in the box"));
    }

    @Test
    public void teamCodeIsShownAndAnotherColleagueJoinsByIt() {
        // The team is created by ei10001 with ei10002 as its other member.
        Team team = StandInIM.createTeam("ei10001", "Alpha", Collections.singletonList("ei10002"));
        ScanCodeJoinTeamActivity page = Robolectric.buildActivity(ScanCodeJoinTeamActivity.class,
                new Intent().putExtra("teamId", team.getId())).setup().get();
        ImageView qr = page.findViewById(R.id.qrcode_team);
        Waits.until(() -> qr.getDrawable() != null);
        assertNotNull(qr.getDrawable());
        // A ViewModelProvider for the activity returns the view model the activity already holds,
        // so this is the model whose code is shown.
        ScanCodeJoinTeamViewModel model = new ViewModelProvider(page).get(ScanCodeJoinTeamViewModel.class);
        // The code is read before the user changes, while the team owner is still signed in.
        String code = model.getQrcode();

        // From here the join runs as ei10004, who is not yet in the team.
        SignIn.as("ei10004", "Wang Fang");
        // a code the server never made is refused
        io.reactivex.observers.TestObserver<?> bogus = model.joinTeam("ei-team:unknown").test();
        bogus.awaitTerminalEvent();
        bogus.assertError(com.ixtavan.ei.library.http.exception.ApiException.class);
        assertTrue(model.joinTeam(code).blockingFirst().isMember());
        // The IM's team service must now hold a member record for the new account.
        assertNotNull(NIMClient.getService(TeamService.class).queryTeamMemberBlock(team.getId(), "ei10004"));
    }

    @Test
    public void teamCodeSharedFromTheTeamChatIsSentAndItsScreenComesBack() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Team team = StandInIM.createTeam("ei10001", "Alpha", Collections.singletonList("ei10002"));
        StandInIM.sendText("ei10002", "ei10001", "hi");
        // Waits for the peer's user info so the picker can show his name on his chat's row.
        Waits.until(() -> com.netease.nim.uikit.api.NimUIKit.getUserInfoProvider().getUserInfo("ei10002") != null);
        SessionHelper.startTeamSession(app, team.getId());
        // Goes chat, more icon, team info, QR row, code screen, as a user would.
        SignIn.next(TeamMessageActivity.class).findViewById(R.id.moreImageView).performClick();
        SignIn.next(AdvancedTeamInfoActivity.class).findViewById(R.id.team_qrcode_layout).performClick();
        ScanCodeJoinTeamActivity code = SignIn.next(ScanCodeJoinTeamActivity.class);
        ImageView qr = code.findViewById(R.id.qrcode_team);
        Waits.until(() -> qr.getDrawable() != null);

        // 发送 in the picker: the picture goes, the picker closes onto the code's screen, which says 分享成功
        SelectConversationActivity pick = sharePicker(code);
        forwardTo(pick, "Chen Mo");
        // The latest message in the peer's chat must be an image, the shared code picture.
        Waits.until(() -> lastIn("ei10002").getMsgType() == com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.image);
        assertEquals(com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.image, lastIn("ei10002").getMsgType());
        // The picker closes with RESULT_OK and the code screen receives that result, which shows
        // the success toast.
        backToTheCode(code, pick, Activity.RESULT_OK);
        assertEquals("分享成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_prompt)).getText().toString());

        // the picker's Cancel: nothing sent, the code's screen back without a word
        String sent = lastIn("ei10002").getRecentMessageId();
        // Clearing the toasts means a null latest toast later proves the cancel showed none.
        ShadowToast.reset();
        pick = sharePicker(code);
        ArrayList<View> cancel = new ArrayList<>();
        // The cancel button is found by its string resource text.
        pick.getWindow().getDecorView().findViewsWithText(cancel, pick.getString(com.ixtavan.ei.contact.R.string.contact_cancle), View.FIND_VIEWS_WITH_TEXT);
        cancel.get(0).performClick();
        backToTheCode(code, pick, Activity.RESULT_CANCELED);
        assertNull(ShadowToast.getLatestToast());
        // The recent message id is unchanged, so the cancel sent nothing.
        assertEquals(sent, lastIn("ei10002").getRecentMessageId());
    }

    /** The code screen's Share opens the picker. */
    private static SelectConversationActivity sharePicker(ScanCodeJoinTeamActivity code) {
        code.findViewById(R.id.share_qrcode).performClick();
        return SignIn.next(SelectConversationActivity.class);
    }

    /** The picker closes with [result] onto the code's screen: no other screen opens (as the main screen would). */
    private static void backToTheCode(ScanCodeJoinTeamActivity code, SelectConversationActivity pick, int result) {
        // Waits for the picker to finish, then idles so any screen start queued by the finish has
        // run before the check.
        Waits.until(pick::isFinishing);
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Asserting on the class name instead of the intent makes a failure name the screen that
        // opened.
        assertNull("nothing opens over the code's screen", opened == null ? null : opened.getComponent().getClassName());
        assertTrue(pick.isFinishing() && !code.isFinishing());
        assertEquals(result, shadowOf(pick).getResultCode());
        // The picker's result is handed to the code screen with the picker's own intent, as the
        // system would return it to the screen that started it.
        shadowOf(code).receiveResult(pick.getIntent(), result, shadowOf(pick).getResultIntent());
    }

    /**
     * Reads contact ids from the adapter's data, not from the views, so sessions that are not laid
     * out count too and the order is the adapter's.
     */
    private static List<String> sessionIds(RecyclerView list) {
        List<String> ids = new java.util.ArrayList<>();
        for (com.netease.nimlib.sdk.msg.model.RecentContact r
                : ((RecentContactAdapter) ((SwipeRecyclerView) list).getOriginAdapter()).getData()) ids.add(r.getContactId());
        return ids;
    }

    private static String unreadOf(RecyclerView list, int position) {
        // An empty string stands for no unread count, both when the position has no view holder
        // and when the badge is not VISIBLE.
        if (list.findViewHolderForAdapterPosition(position) == null) return "";
        TextView unread = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.unread_number_tip);
        return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
    }

    @Test
    public void messageTabListsSessionsWithUnreadCountsMovesANewOneUpPutsOnTopAndOffersItsMenus() {
        StandInIM.sendText("ei10002", "ei10001", "one");
        StandInIM.sendText("ei10002", "ei10001", "two");
        StandInIM.sendText("ei10003", "ei10001", "three");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The newest session comes first: ei10003 sent last, so it leads.
        Waits.until(() -> sessionIds(list).size() == 2 && list.getChildCount() == 2);
        assertEquals(Arrays.asList("ei10003", "ei10002"), sessionIds(list));
        // Position 1 is ei10002, with its two unread messages.
        Waits.until(() -> "2".equals(unreadOf(list, 1)));
        assertEquals("2", unreadOf(list, 1));
        TextView time = list.getChildAt(0).findViewById(R.id.tv_date_time);
        // A contrast ratio of at least 4.5 against white is the WCAG AA minimum for normal text.
        assertTrue("the time reads on white", androidx.core.graphics.ColorUtils.calculateContrast(time.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
        TextView badge = ((BottomNavigationBar) main.findViewById(com.ixtavan.ei.R.id.mainBottomBar)).getBottomItemView(0).unReadView();
        // The bottom badge sums all unread messages: two plus one is three.
        Waits.until(() -> "3".contentEquals(badge.getText()));
        assertEquals("3", badge.getText().toString());

        // a new message moves its session up
        StandInIM.sendText("ei10002", "ei10001", "again");
        Waits.until(() -> sessionIds(list).get(0).equals("ei10002"));
        assertEquals(Arrays.asList("ei10002", "ei10003"), sessionIds(list));
        // The third unread message raises ei10002's count to 3 at its new top position.
        Waits.until(() -> "3".equals(unreadOf(list, 0)));
        assertEquals("3", unreadOf(list, 0));

        // the swipe menu's first button puts the other one on top
        ViewGroup row = (ViewGroup) list.findViewHolderForAdapterPosition(1).itemView;
        ((ViewGroup) row.getChildAt(0)).getChildAt(SwipeMenuSessionHelper.MENU_TOP).performClick();
        // The top button on ei10003's swipe menu moves it first, and the backend records the
        // session as put on top.
        Waits.until(() -> sessionIds(list).get(0).equals("ei10003"));
        assertTrue(MessageBackend.isTop("ei10003"));
        assertEquals(Arrays.asList("ei10003", "ei10002"), sessionIds(list));

        // the group tabs: all sessions first, then the groups, each showing its own sessions
        TabLayout tabs = main.findViewById(R.id.groupTabLayout);
        Waits.until(() -> tabs.getTabCount() > 1);
        assertEquals("全部", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Handle later", String.valueOf(tabs.getTabAt(1).getText()));
        tabs.getTabAt(1).select();
        // Handle later holds none of these sessions, so selecting it empties the list.
        Waits.until(() -> sessionIds(list).isEmpty());
        assertTrue(sessionIds(list).isEmpty());
        tabs.getTabAt(0).select();
        Waits.until(() -> sessionIds(list).size() == 2);
        assertEquals(2, sessionIds(list).size());

        // the approvals: leaving the approvals page counts those waiting
        main.findViewById(R.id.approveIcon).performClick();
        Intent approve = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The approvals page is run through its whole lifecycle down to destroy; leaving it is
        // what refreshes the waiting count.
        Robolectric.buildActivity(JockeyWebViewActivity.class, approve).setup().pause().stop().destroy();
        TextView approvals = main.findViewById(R.id.approveNumber);
        Waits.until(() -> approvals.getVisibility() == View.VISIBLE);
        // Three approvals are waiting in the backend, so the count reads 3.
        assertEquals("3", approvals.getText().toString());

        // "+": start a team chat
        main.findViewById(R.id.addIcon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the create-team item, which starts the
        // contact picker.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(AddIconClickListener.MENU_CREATE_TEAM));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectContactHomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The more-menu of an open page, as a tap on its "more" shows it. */
    private static RecyclerView moreMenuRow(WebBrowserActivity page, int rowId) {
        page.findViewById(R.id.rightViewMore).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView row = more.getContentView().findViewById(rowId);
        // Waits until the popup's list has entries and returns the list itself, not one of its
        // rows.
        Waits.until(() -> row.getChildCount() > 0);
        return row;
    }

    @Test
    public void aDocumentPageIsFavourited() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String url = "http://localhost:" + backend.LocalBackend.PORT + "/h5/help.html";
        // ARouter starts the web page by route, and the started intent is used to build it.
        ARouter.getInstance().build("/common/jockey_webview").withString("url", url).navigation(app);
        Intent open = shadowOf(app).getNextStartedActivity();
        JockeyWebViewActivity page = Robolectric.buildActivity(JockeyWebViewActivity.class, open).setup().get();

        // favourite: a document page (WPS) keeps its file message in the favourites
        IMMessage file = MessageBuilder.createFileMessage("ei10002", SessionTypeEnum.P2P, new java.io.File(app.getCacheDir(), "plan.pdf"), "plan.pdf");
        Intent document = new Intent(app, WebBrowserActivity.class).putExtra(WebBrowserActivity.URL_TAG, url)
                .putExtra(WebBrowserActivity.USE_WPS_OPEN, true).putExtra(WebBrowserActivity.FILE_MESSAGE, file);
        WebBrowserActivity wps = Robolectric.buildActivity(WebBrowserActivity.class, document).setup().get();
        // On a page opened with a file, the second entry of the more-menu is the favourite.
        moreMenuRow(wps, R.id.browserBottomRecyclerView).getChildAt(1).performClick();
        Waits.until(() -> !CollectionRepository.Companion.getInstance().getCollection("1", "10").blockingFirst().getRecords().isEmpty());
        // Exactly one favourite, so the tap stored the file once.
        assertEquals(1, CollectionRepository.Companion.getInstance().getCollection("1", "10").blockingFirst().getRecords().size());

    }

    /** The chat with [peer] as the IM holds it now. */
    private static RecentContact lastIn(String peer) {
        return NIMClient.getService(MsgService.class).queryRecentContact(peer, SessionTypeEnum.P2P);
    }

    /**
     * In the forward picker: taps [name]'s chat (a row with height showing the name), checks the dialog
     * (labelled buttons, one note box) and sends.
     */
    private static void forwardTo(SelectConversationActivity select, String name) {
        View screen = select.getWindow().getDecorView();
        RecyclerView chats = select.findViewById(com.ixtavan.ei.contact.R.id.recyclerOriginView);
        View[] row = {null};
        Waits.until(() -> {
            // Each poll lays out the whole window at 1080 by 1920 px so the picker's rows exist;
            // if several rows show the name, the last one wins.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            for (int i = 0; i < chats.getChildCount(); i++) {
                TextView shown = chats.getChildAt(i).findViewById(com.ixtavan.ei.contact.R.id.groupShowNameTextView);
                if (shown != null && name.contentEquals(shown.getText())) row[0] = chats.getChildAt(i);
            }
            return row[0] != null;
        });
        assertNotNull(name + "'s chat is on the picker", row[0]);
        // The row must have height and start inside the list, so a row laid out off screen fails.
        assertTrue("the row is on the screen", row[0].getHeight() > 0 && row[0].getTop() < chats.getHeight());
        row[0].performClick();

        // The confirm dialog is the latest dialog shown after the row was tapped.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("取消", ((TextView) dialog.findViewById(com.ixtavan.ei.contact.R.id.navigate)).getText().toString());
        TextView send = dialog.findViewById(com.ixtavan.ei.contact.R.id.positive);
        assertEquals("发送", send.getText().toString());
        int boxes = 0;
        // Counts EditText views in the dialog's tree with a stack instead of recursion; exactly
        // one note box must exist.
        java.util.ArrayDeque<View> all = new java.util.ArrayDeque<>(Collections.singletonList(dialog));
        while (!all.isEmpty()) {
            View v = all.pop();
            if (v instanceof EditText) boxes++;
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.push(((ViewGroup) v).getChildAt(i));
        }
        assertEquals("one note box", 1, boxes);
        send.performClick();
    }

    @Test
    public void aTextForwardedFromTheChatReachesTheChosenChat() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        StandInIM.sendText("ei10003", "ei10001", "minutes attached");
        StandInIM.sendText("ei10002", "ei10001", "hi");
        // The team Design is created by ei10002 with ei10001 and ei10003 and sends one message, so
        // the picker lists a team next to the two person chats.
        StandInIM.sendTeamText("ei10002", StandInIM.createTeam("ei10002", "Design", Arrays.asList("ei10001", "ei10003")).getId(), "agenda");
        SessionHelper.startP2PSession(app, "ei10003");
        P2PMessageActivity chat = SignIn.next(P2PMessageActivity.class);
        Waits.until(() -> com.netease.nim.uikit.api.NimUIKit.getUserInfoProvider().getUserInfo("ei10002") != null); // as the message tab has them
        RecyclerView list = chat.findViewById(R.id.messageListView);
        Waits.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        // The last laid-out row is the newest message in the chat with ei10003, which is the one
        // forwarded.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_content).performLongClick();
        Rows.pick(R.string.message_forwarding);

        SelectConversationActivity select = SignIn.next(SelectConversationActivity.class);
        // the team's row is a row high, the chats under it show too
        RecyclerView chats = select.findViewById(com.ixtavan.ei.contact.R.id.recyclerOriginView);
        // More than two rows means the team row and the person rows are all present.
        Waits.until(() -> chats.getChildCount() > 2);
        assertTrue(Rows.shown(chats).stream().anyMatch(row -> row.contains("Design")));
        // ... laid out as the person rows: the avatar left of the name, the name where a person's starts, as high
        View screen = select.getWindow().getDecorView();
        // Laid out again so the positions read below are real.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        View team = null, person = null;
        for (int i = 0; i < chats.getChildCount(); i++) {
            // A row with conversationNameTextView is a team row and one with groupShowNameTextView
            // a person row; for each kind the last such row is kept.
            if (chats.getChildAt(i).findViewById(com.ixtavan.ei.contact.R.id.conversationNameTextView) != null) team = chats.getChildAt(i);
            else if (chats.getChildAt(i).findViewById(com.ixtavan.ei.contact.R.id.groupShowNameTextView) != null) person = chats.getChildAt(i);
        }
        View avatar = team.findViewById(com.ixtavan.ei.contact.R.id.conversationIconImageView);
        View name = team.findViewById(com.ixtavan.ei.contact.R.id.conversationNameTextView);
        int[] avatarAt = new int[2], nameAt = new int[2], personNameAt = new int[2];
        avatar.getLocationInWindow(avatarAt);
        name.getLocationInWindow(nameAt);
        person.findViewById(com.ixtavan.ei.contact.R.id.groupShowNameTextView).getLocationInWindow(personNameAt);
        // The avatar ends left of the name, and the avatar's vertical centre lies inside the
        // name's vertical span.
        assertTrue("the avatar (" + avatarAt[0] + ".." + (avatarAt[0] + avatar.getWidth()) + ") is left of the name (" + nameAt[0] + ")",
                avatarAt[0] + avatar.getWidth() <= nameAt[0] && avatarAt[1] + avatar.getHeight() / 2 > nameAt[1] && avatarAt[1] + avatar.getHeight() / 2 < nameAt[1] + name.getHeight());
        assertEquals("the avatar is a person's", person.findViewById(com.ixtavan.ei.contact.R.id.avatarImageView).getWidth(), avatar.getWidth());
        assertEquals("the name starts where a person's does", personNameAt[0], nameAt[0]);
        // The team row's height must be at least the person row's minimum height and at most its
        // measured height.
        assertTrue("the row (" + team.getHeight() + " px) is a person row high: its 48dp, no more than its two lines",
                team.getHeight() >= person.getMinimumHeight() && team.getHeight() <= person.getHeight());
        forwardTo(select, "Chen Mo");
        // The forwarded text must arrive in the peer's chat as a message from the signed-in user.
        Waits.until(() -> "minutes attached".equals(lastIn("ei10002").getContent()));
        assertEquals("minutes attached", lastIn("ei10002").getContent());
        assertEquals("ei10001", lastIn("ei10002").getFromAccount());
    }

    @Test
    public void aChatChosenInTheMultiplePickerLeavesTheSelectionByItsCancelIcon() {
        StandInIM.sendText("ei10002", "ei10001", "hi");
        // The team's long name is what the ellipsis checks below use.
        StandInIM.sendTeamText("ei10002", StandInIM.createTeam("ei10002", "Design 第三季度产品与市场跨部门协调临时工作群（含外包）", Arrays.asList("ei10001", "ei10003")).getId(), "agenda");
        SessionHelper.startP2PSession(RuntimeEnvironment.getApplication(), "ei10002");
        P2PMessageActivity chat = SignIn.next(P2PMessageActivity.class);
        Waits.until(() -> com.netease.nim.uikit.api.NimUIKit.getUserInfoProvider().getUserInfo("ei10002") != null);
        RecyclerView list = chat.findViewById(R.id.messageListView);
        Waits.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_content).performLongClick();
        Rows.pick(R.string.message_forwarding);
        SelectConversationActivity select = SignIn.next(SelectConversationActivity.class);
        titleButton(select).performClick(); // Multiple
        TextView send = select.findViewById(com.ixtavan.ei.contact.R.id.totalSelectCountTextView);
        // The send button stays disabled until a chat is picked.
        assertFalse(send.getText() + " waits for a pick", send.isEnabled());
        Rows.assertReadsOn(send, com.ixtavan.ei.contact.R.drawable.contact_selector_conversation_submit, 3);
        RecyclerView chats = select.findViewById(com.ixtavan.ei.contact.R.id.recyclerOriginView);
        Waits.until(() -> Rows.shown(chats).stream().filter(row -> row.contains("Chen Mo") || row.contains("Design")).count() == 2);
        List<String> shown = Rows.shown(chats);
        for (int i = 0; i < shown.size(); i++) {
            // Rows are tapped by their index in the shown list, which assumes that index matches
            // the child index.
            if (shown.get(i).contains("Chen Mo") || shown.get(i).contains("Design")) chats.getChildAt(i).performClick();
        }
        assertTrue(send.getText() + " is tapped", send.isEnabled());
        Rows.assertReadsOn(send, com.ixtavan.ei.contact.R.drawable.contact_selector_conversation_submit, 3);
        // The selection text opens the screen listing the chosen chats.
        select.findViewById(com.ixtavan.ei.contact.R.id.selectContentTextView).performClick();

        com.ixtavan.ei.contact.ui.SelectConversationCancelActivity chosen = SignIn.next(com.ixtavan.ei.contact.ui.SelectConversationCancelActivity.class);
        View screen = chosen.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Laid out so the cancel icons have their real sizes.
        screen.layout(0, 0, 1080, 1920);
        RecyclerView rows = chosen.findViewById(com.ixtavan.ei.contact.R.id.cancelRecyclerView);
        assertEquals(2, Rows.shown(rows).size());
        View cancel = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row yields its cancel icon from the person id first, else from the team id;
            // after the loop the variable holds the last row's icon.
            cancel = rows.getChildAt(i).findViewById(com.ixtavan.ei.contact.R.id.commonCancelImageView); // a person's row
            if (cancel == null) cancel = rows.getChildAt(i).findViewById(com.ixtavan.ei.contact.R.id.cancelImageView); // a team's
            assertTrue(Rows.shown(rows).get(i) + ": the cancel icon is " + cancel.getWidth() + "x" + cancel.getHeight() + " px",
                    cancel.isShown() && cancel.getWidth() > 0 && cancel.getHeight() > 0);
        }
        // The team's name view is looked up in the same row as that last cancel icon.
        TextView team = ((View) cancel.getParent()).findViewById(com.ixtavan.ei.contact.R.id.conversationNameTextView);
        // legacy graphics measure no ellipsis: the name keeps to its share of the row, on one line ending in "…"
        assertTrue("the team's long name ends in an ellipsis", team.getMaxLines() == 1 && team.getEllipsize() == android.text.TextUtils.TruncateAt.END
                && team.getRight() <= ((View) cancel.getParent()).getWidth());
        cancel.performClick(); // the team's, listed after the persons
        // Laid out again so the list shows the row removal.
        screen.layout(0, 0, 1080, 1920);
        assertEquals(1, Rows.shown(rows).size());
        assertTrue(Rows.shown(rows).get(0).contains("Chen Mo"));
        // The header counts the chats that remain selected.
        assertEquals("Selected: 1", ((TextView) chosen.findViewById(com.ixtavan.ei.contact.R.id.middleTextView)).getText().toString());
        // found by search, the team's long name ends in "…" too
        ((TextView) select.findViewById(com.ixtavan.ei.contact.R.id.searchEditText)).setText("第三季度");
        RecyclerView found = select.findViewById(com.ixtavan.ei.contact.R.id.mainSearchRecyclerView);
        Waits.until(() -> found.isShown() && Rows.shown(found).stream().anyMatch(row -> row.contains("Design 第三季度")));
        // The first shown row containing Design is found by its text, and its index is used as the
        // child index.
        TextView name = found.getChildAt(Rows.shown(found).indexOf(Rows.shown(found).stream().filter(row -> row.contains("Design")).findFirst().get()))
                .findViewById(com.ixtavan.ei.contact.R.id.onlyGroupShowNameTextView);
        assertTrue(name.getText() + " ends in an ellipsis", name.isShown() && name.getMaxLines() == 1 && name.getEllipsize() == android.text.TextUtils.TruncateAt.END);
        select.onBackPressed(); // the selection is shared: cleared as the picker's Cancel does
    }

    @Test
    public void anH5LinkForwardedFromItsPageReachesTheChosenChat() {
        StandInIM.sendText("ei10002", "ei10001", "hello");
        Waits.until(() -> com.netease.nim.uikit.api.NimUIKit.getUserInfoProvider().getUserInfo("ei10002") != null);
        String url = "http://localhost:" + backend.LocalBackend.PORT + "/h5/help.html";
        WebBrowserActivity page = Robolectric.buildActivity(WebBrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class).putExtra(WebBrowserActivity.URL_TAG, url)).setup().get();
        // On a page opened without a file, entry 0 of the more-menu is Forward.
        View forward = moreMenuRow(page, R.id.browserBottomRecyclerView).getChildAt(0);
        TextView label = forward.findViewById(R.id.bottomItemIconDescription);
        assertEquals("Forward", label.getText().toString());
        forward.performClick();

        forwardTo(SignIn.next(SelectConversationActivity.class), "Chen Mo");
        Waits.until(() -> lastIn("ei10002").getAttachment() instanceof LinkAttachment);
        // The link attachment keeps the page address it was forwarded from.
        assertEquals(url, ((LinkAttachment) lastIn("ei10002").getAttachment()).getPicturesMessageBean().getOriginalLink());
        // A fresh main screen shows the new chat as its only row, with the link digest.
        RecyclerView sessions = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.recyclerView);
        Waits.until(() -> sessions.getChildCount() == 1);
        assertEquals("the message tab's row", "[链接]Help", ((TextView) sessions.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void aTeamsLongNameAndDigestKeepToOneLineOnTheMessageTab() {
        String teamName = "Quarterly Planning and Budget Review - Beijing and Shanghai Offices 2027";
        Team team = StandInIM.createTeam("ei10002", teamName, Collections.singletonList("ei10001"));
        String digest = "Please review the attached quarterly budget spreadsheet before Thursday's meeting and leave comments inline";
        StandInIM.sendTeamText("ei10002", team.getId(), digest);
        RecyclerView sessions = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.recyclerView);
        // Waits for the single row to show the full team name before the limits are checked.
        Waits.until(() -> sessions.getChildCount() == 1 && teamName.contentEquals(((TextView) sessions.getChildAt(0).findViewById(R.id.tv_nickname)).getText()));
        TextView name = sessions.getChildAt(0).findViewById(R.id.tv_nickname);
        assertEquals(teamName, name.getText().toString());
        // legacy graphics wrap no line and measure no ellipsis: the name's own limit keeps the digest under it in the 64dp row
        assertTrue("the name keeps to one line and ends in an ellipsis", name.getMaxLines() == 1 && name.getEllipsize() == android.text.TextUtils.TruncateAt.END);
        TextView message = sessions.getChildAt(0).findViewById(R.id.tv_message);
        assertEquals(digest, message.getText().toString());
        assertTrue("the digest keeps to one line and ends in an ellipsis", message.getMaxLines() == 1 && message.getEllipsize() == android.text.TextUtils.TruncateAt.END);
    }

    /** Saves the groups as the server has them, as its notice makes the app do. */
    private static void groupsFromServer() {
        boolean[] refreshed = {false};
        // The callback sets a flag in a one-element array, since a lambda can only change captured
        // state through such an object.
        SessionGroupHelper.refreshFromServer(0, () -> { refreshed[0] = true; return kotlin.Unit.INSTANCE; });
        Waits.until(() -> refreshed[0]);
    }

    @Test
    public void theMessageTabBadgeCountsEachUnreadMessageOnceWithPersonalChatsShown() {
        // Personal chats is made visible on the server before the groups are refreshed.
        SessionGroupApiRepository.Companion.getINSTANCE().updateSessionGroup(
                new com.ixtavan.ei.message.data.vo.UpdateSessionGroupVisibleRequest("Personal chats", "g-personal", 1)).blockingFirst();
        // the groups as the server's notice brings them, not as an earlier test left them
        groupsFromServer();
        StandInIM.sendText("ei10002", "ei10001", "one");
        StandInIM.sendText("ei10002", "ei10001", "two");
        StandInIM.sendText("ei10003", "ei10001", "three");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.groupTabLayout);
        // the tabs keep their own counts: 3 unread in "Personal chats" (saved under "-2")
        Waits.until(() -> tabs.getTabCount() == 3 && Integer.valueOf(3).equals(SessionGroupHelper.getSessionGroupUnreadMsgMap().get("-2")));
        assertEquals("Personal chats", String.valueOf(tabs.getTabAt(2).getText()));
        assertEquals(Integer.valueOf(3), SessionGroupHelper.getSessionGroupUnreadMsgMap().get("-2"));
        TextView badge = ((BottomNavigationBar) main.findViewById(com.ixtavan.ei.R.id.mainBottomBar)).getBottomItemView(0).unReadView();
        assertEquals("3", badge.getText().toString());
        // swipe > Delete on a chat with unread messages: the badge is the rows' sum again
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Waits.until(() -> sessionIds(list).size() == 2 && list.getChildCount() == 2);
        // The row is found through the position of ei10002 in the adapter data.
        ViewGroup row = (ViewGroup) list.findViewHolderForAdapterPosition(sessionIds(list).indexOf("ei10002")).itemView;
        ((ViewGroup) row.getChildAt(0)).getChildAt(SwipeMenuSessionHelper.MENU_DELETE).performClick();
        // After the delete only ei10003's single unread message is left, so the badge reads 1.
        Waits.until(() -> sessionIds(list).size() == 1 && "1".contentEquals(badge.getText()));
        assertEquals(Collections.singletonList("ei10003"), sessionIds(list));
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void aNewSendersRowReadsHisNameOnceHisInfoLands() {
        com.netease.nim.uikit.impl.NimUIKitImpl.logout(); // signed out before: the app has read no account's info yet
        SignIn.as("ei10001", "Lin Xiao");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.groupTabLayout);
        Waits.until(() -> tabs.getTabCount() > 1);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        StandInIM.sendText("ei10005", "ei10001", "hello");
        // Waits until the sender's info has loaded and the single row shows his name.
        Waits.until(() -> com.netease.nim.uikit.api.NimUIKit.getUserInfoProvider().getUserInfo("ei10005") != null
                && list.getChildCount() == 1 && Rows.shown(list).get(0).contains("Li Lei"));
        assertEquals(Collections.singletonList("ei10005"), sessionIds(list));
        assertTrue(Rows.shown(list).toString(), Rows.shown(list).get(0).contains("Li Lei"));
    }

    @Test
    public void theAllTabKeepsNoRedDotOfItsOwnOnceTheTabsAreRebuiltAndTheChatIsRead() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.groupTabLayout);
        // Two tabs before any group is added.
        Waits.until(() -> tabs.getTabCount() == 2);
        StandInIM.sendText("ei10002", "ei10001", "one");
        StandInIM.sendText("ei10002", "ei10001", "two");
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Waits.until(() -> list.getChildCount() == 1);
        // a group made elsewhere: the server's notice rebuilds the tabs
        SessionGroupApiRepository.Companion.getINSTANCE().addSessionGroup(new AddSessionGroupRequest("Team", 1, "5",
                new ArrayList<>(Collections.singletonList(new Session("ei10003", 1))))).blockingFirst();
        // The new group on the server rebuilds the tabs into three.
        Waits.until(() -> tabs.getTabCount() == 3);
        // Opening the chat reads both of its messages, which clears the unread count.
        SessionHelper.startP2PSession(main, "ei10002");
        SignIn.next(P2PMessageActivity.class);
        TextView badge = ((BottomNavigationBar) main.findViewById(com.ixtavan.ei.R.id.mainBottomBar)).getBottomItemView(0).unReadView();
        Waits.until(() -> badge.getVisibility() != View.VISIBLE);
        // The all tab's red dot must be GONE once nothing is unread.
        assertEquals(View.GONE, tabs.getTabAt(0).getCustomView().findViewById(R.id.tabTitleUnreadMsgRedDot).getVisibility());
    }
}
