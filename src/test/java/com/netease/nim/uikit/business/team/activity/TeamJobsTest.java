/*
 * Robolectric tests for team management, each job reached from the team chat and its info screen.
 * Every test builds a three-member team through StandInIM with a chosen owner, which also decides
 * whether the signed-in user is owner or plain member. Screens are followed by reading the intent
 * the previous screen started and building that activity with it through next, which also checks
 * the target class. Results come back through receiveResult, and team state is checked against the
 * blocking TeamService queries. Lists are measured and laid out before rows are looked up, and row
 * polls until a row shows the wanted name, so later updates to a list are waited for.
 */
package com.netease.nim.uikit.business.team.activity;

import static com.ixtavan.ei.workbench.MeetingJobsTest.dragLeft;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.Rows;
import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.contact.ContactJobsTest;
import com.ixtavan.ei.contact.ui.SelectContactHomeActivity;
import com.ixtavan.ei.contact.ui.SelectContactOrganizationActivity;
import com.google.android.material.tabs.TabLayout;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.TransferTeamActivity;
import com.ixtavan.ei.message.utils.SessionConfigHelper;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.activity.AckMsgInfoActivity;
import com.netease.nim.demo.session.activity.SendAckMsgActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.ait.selector.AitContactSelectorActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Team management, each job from the team chat's info screen, on the IM and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    /**
     * The signed-in user's account.
     */
    private static final String ME = "ei10001";
    /**
     * A second member; in several tests this account owns the team or becomes a manager.
     */
    private static final String PEER = "ei10002";
    /**
     * A third member, the one removed, transferred to or mentioned in most tests.
     */
    private static final String THIRD = "ei10003";

    private Application app;

    /**
     * The backend is started once for the whole class, not before each test.
     */
    @BeforeClass
    public static void backend() throws Exception {
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Reset comes before SignIn.as so no team or message from an earlier test remains.
        StandInIM.reset();
        SignIn.as(ME, "Lin Xiao");
    }

    /** A team with the three of us, once the app holds its members' infos (as the IM reports them). */
    private Team team(String owner) {
        // The owner argument decides the roles: team(ME) makes the user owner, while team(PEER)
        // leaves the user a plain member.
        Team team = StandInIM.createTeam(owner, "Design", Arrays.asList(ME, PEER, THIRD));
        // Rows show names only once the user info provider knows each account, so the team is
        // returned only after all three are known.
        Waits.until(() -> Arrays.asList(ME, PEER, THIRD).stream().allMatch(a -> NimUIKit.getUserInfoProvider().getUserInfo(a) != null));
        return team;
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " is opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private TeamMessageActivity openChat(Team team) {
        SessionHelper.startTeamSession(app, team.getId());
        // The chat is started from the application context, so its intent is recorded on the
        // application's shadow, not on an activity's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(TeamMessageActivity.class, intent).setup().get();
    }

    private AdvancedTeamInfoActivity openInfo(Team team) {
        TeamMessageActivity chat = openChat(team);
        chat.findViewById(R.id.moreImageView).performClick();
        // The chat's more button leads to AdvancedTeamInfoActivity.
        return next(chat, AdvancedTeamInfoActivity.class);
    }

    private static TeamMember member(Team team, String account) {
        // Blocking query: returns the member as TeamService holds it right now.
        return NIMClient.getService(TeamService.class).queryTeamMemberBlock(team.getId(), account);
    }

    /**
     * A member that cannot be found and one that has left both count as out of the team.
     */
    private static boolean inTeam(Team team, String account) {
        TeamMember m = member(team, account);
        return m != null && m.isInTeam();
    }

    private static int position(AdvancedTeamMemberListPanel panel, String account) {
        // Index of the account in the panel's data source, or -1 when absent; items with no user
        // info are skipped.
        for (int i = 0; i < panel.dataSource.size(); i++) {
            TeamMemberListAdapter.TeamMemberItem item = panel.dataSource.get(i);
            if (item.getUserInfo() != null && account.equals(item.getUserInfo().getAccount())) return i;
        }
        return -1;
    }

    /** The tappable row showing a member's name on a member list screen, once the list holds it. */
    private static View row(Activity screen, String name) {
        return row(screen, R.id.recyclerView, R.id.groupShowNameTextView, name);
    }

    /**
     * Each poll measures the list at exactly 720x4000 and lays it out, so many rows get views at
     * once. It then looks for a row whose name view matches and climbs from that view towards the
     * row's root until it meets a click listener. The climb stops at the row's root even when no
     * listener is found, and that view is returned.
     */
    private static View row(Activity screen, int listId, int nameId, String name) {
        RecyclerView list = screen.findViewById(listId);
        View[] found = new View[1];
        Waits.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(nameId);
                if (shown != null && name.contentEquals(shown.getText())) {
                    View tappable = shown;
                    while (!tappable.hasOnClickListeners() && tappable != list.getChildAt(i)) {
                        tappable = (View) tappable.getParent();
                    }
                    found[0] = tappable;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(name + " is listed", found[0]);
        return found[0];
    }

    private static void confirm() {
        // Always acts on the latest AlertDialog, so it must be called right after the step that
        // shows the confirmation.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a confirmation is asked", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void infoScreenShowsTheTeamAndTheOwnerRenamesItAnnouncesAndMutesIt() {
        Team team = team(ME);
        TeamMessageActivity chat = openChat(team);
        // The member count "(3)" must already show when the chat opens, before any change to the
        // team.
        assertEquals("the count shows as the chat opens", "(3)", ((TextView) chat.findViewById(R.id.messsage_middle_title_member_count1)).getText().toString());
        chat.findViewById(R.id.moreImageView).performClick();
        AdvancedTeamInfoActivity info = next(chat, AdvancedTeamInfoActivity.class);
        TextView name = info.findViewById(R.id.teamName);
        assertEquals("Design", name.getText().toString());

        info.findViewById(R.id.teamNameLayout).performClick();
        TeamPropertySettingActivity setting = next(info, TeamPropertySettingActivity.class);
        ((EditText) setting.findViewById(R.id.team_property_edit)).setText("Design Crew");
        // Saving the setting screen should write the name to the team and finish that screen.
        setting.findViewById(R.id.team_property_save).performClick();

        // The info screen's name label updates only once the team change arrives, hence the wait.
        Waits.until(() -> "Design Crew".equals(name.getText().toString()));
        assertEquals("Design Crew", NIMClient.getService(TeamService.class).queryTeamBlock(team.getId()).getName());
        assertEquals("Design Crew", name.getText().toString());
        assertTrue(setting.isFinishing());
        // The chat opened earlier must pick up the new title without being reopened.
        assertEquals("the open chat's title", "Design Crew", ((TextView) chat.findViewById(R.id.message_middle_title_name)).getText().toString());
        assertEquals("(3)", ((TextView) chat.findViewById(R.id.messsage_middle_title_member_count1)).getText().toString());

        info.findViewById(R.id.team_announcement_layout).performClick();
        AdvancedTeamAnnounceActivity announce = next(info, AdvancedTeamAnnounceActivity.class);
        ((EditText) announce.findViewById(R.id.team_property_edit)).setText("Review on Friday");
        announce.findViewById(R.id.team_property_save).performClick();
        // The announcement shows in the item_detail view inside the announcement row.
        TextView announcement = info.findViewById(R.id.team_announcement_layout).findViewById(R.id.item_detail);
        Waits.until(() -> "Review on Friday".contentEquals(announcement.getText()));
        assertEquals("Review on Friday", NIMClient.getService(TeamService.class).queryTeamBlock(team.getId()).getAnnouncement());

        info.findViewById(R.id.message_user_profile_switch_message_do_not_disturb).performClick();
        // Tapping the do-not-disturb switch should store the mute setting for this team session.
        Waits.until(() -> SessionConfigHelper.isDoNotDisturb(team.getId(), SessionTypeEnum.Team));
        assertTrue("the team is muted for this user", SessionConfigHelper.isDoNotDisturb(team.getId(), SessionTypeEnum.Team));
    }

    /** The texts of the chat's notice rows, top to bottom. */
    private static List<String> notices(TeamMessageActivity chat) {
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getOriginAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            TextView label = row == null ? null : row.findViewById(R.id.message_item_notification_label);
            if (label != null) out.add(label.getText().toString());
        }
        return out;
    }

    @Test
    public void theChatsNoticeRowsSayWhoInvitedWhom() {
        // the names are the backend's people's: nobody is registered in the IM by hand
        Team team = team(PEER);
        // The chat is opened before the member is added, so the second notice has to arrive in a
        // chat that is already open.
        TeamMessageActivity chat = openChat(team);
        StandInIM.addTeamMembers(PEER, team.getId(), Arrays.asList("ei10004"));
        // Two notices: one for the team's creation with its first invitees and one for the account
        // added next.
        Waits.until(() -> notices(chat).size() == 2);
        assertEquals(Arrays.asList("Chen Mo 邀请 Lin Xiao、Zhou Yu 加入群聊", "Chen Mo 邀请 Wang Fang 加入群聊"), notices(chat));
        // The main screen's session list should hold this team's one row, and its message line
        // should show the latest notice.
        RecyclerView sessions = Robolectric.buildActivity(com.ixtavan.ei.main.MainActivity.class).setup().get().findViewById(R.id.recyclerView);
        Waits.until(() -> sessions.getChildCount() == 1);
        assertEquals("the message tab's row", "Chen Mo 邀请 Wang Fang 加入群聊", ((TextView) sessions.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void aManagerTheOwnerMakesIsNoticedInHisOwnOpenChat() {
        Team team = team(ME);
        TeamMessageActivity chat = openChat(team);
        // The creation notice is the only row when the chat opens.
        Waits.until(() -> notices(chat).size() == 1);
        chat.findViewById(R.id.moreImageView).performClick();
        AdvancedTeamInfoActivity info = next(chat, AdvancedTeamInfoActivity.class);
        info.findViewById(R.id.team_manager_layout).performClick();
        AdvancedTeamManagerActivity manager = next(info, AdvancedTeamManagerActivity.class);
        manager.findViewById(R.id.team_manager_setting_admin_layout).performClick();
        AdvancedTeamAddManagerActivity add = next(manager, AdvancedTeamAddManagerActivity.class);
        // The row picked here belongs to the peer; a later test checks that the same pick makes
        // the peer's account a manager.
        row(add, "Chen Mo").performClick();
        add.findViewById(R.id.totalSelectCountTextView).performClick();
        Waits.until(() -> notices(chat).size() == 2);
        assertEquals("Lin Xiao 将 Chen Mo 设为管理员", notices(chat).get(1));

        // a member takes his message back, the new manager another's: each leaves its tip, the manager's says so
        IMMessage typo = StandInIM.sendTeamText(THIRD, team.getId(), "Typo"), offTopic = StandInIM.sendTeamText(THIRD, team.getId(), "Off topic");
        // The looper is advanced so both texts are shown before either is revoked.
        ShadowLooper.idleMainLooper();
        StandInIM.revoke(THIRD, typo.getUuid());
        // The first revoke is by the sender and the second by the new manager, which yields the
        // two tips checked below.
        StandInIM.revoke(PEER, offTopic.getUuid());
        Waits.until(() -> notices(chat).size() == 4);
        assertEquals(Arrays.asList("Zhou Yu 撤回了一条消息", "管理员撤回了一条消息"), notices(chat).subList(2, notices(chat).size()));

        // the owner forces a member's message back from its menu: the backend has the IM server revoke it
        StandInIM.sendTeamText(THIRD, team.getId(), "Spam");
        ShadowLooper.idleMainLooper();
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        // Called only for its measure and layout, so the last position has a view to long-press.
        notices(chat);
        list.getLayoutManager().findViewByPosition(list.getOriginAdapter().getItemCount() - 1).findViewById(R.id.message_item_content).performLongClick();
        Rows.pick(R.string.message_strong_withdraw);
        Waits.until(() -> notices(chat).size() == 5);
        // The owner's forced withdrawal leaves the fifth notice.
        assertEquals("群主撤回了一条消息", notices(chat).get(4));
    }

    @Test
    public void memberListFromTheInfoScreenShowsEveryMemberUnderItsLetter() throws Exception {
        Team team = team(PEER);
        // The peer owns this team, so the owner entry below belongs to the peer.
        AdvancedTeamInfoActivity info = openInfo(team);
        info.findViewById(R.id.team_member_layout).performClick();
        AdvancedTeamMemberListActivity list = next(info, AdvancedTeamMemberListActivity.class);

        AdvancedTeamMemberListPanel panel = list.advancedTeamMemberListPanel;
        // The list fills asynchronously; waiting for the third member means the listed members are
        // present before positions are read.
        Waits.until(() -> position(panel, THIRD) >= 0);
        // The owner's entry has "*" as its section character instead of a letter.
        assertEquals("*", panel.dataSource.get(position(panel, PEER)).getStartChar());
        assertEquals("owner", panel.dataSource.get(position(panel, PEER)).getDesc());
        // the owner's row shows its tag, readable (4.5:1) on the tag's background
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        TextView owner = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView tag = rows.getChildAt(i).findViewById(R.id.positionTextView);
            // Keeps the last laid-out row whose position tag reads the owner label.
            if (tag != null && "群主".contentEquals(tag.getText())) owner = tag;
        }
        assertTrue("the owner's tag shows", owner != null && owner.isShown());
        com.ixtavan.ei.Rows.assertReadsOn(owner, R.drawable.message_team_member_type_admin_bg);
        assertEquals("Z", panel.dataSource.get(position(panel, THIRD)).getStartChar());
        assertEquals("L", panel.dataSource.get(position(panel, ME)).getStartChar());
        // Reuses ContactJobsTest's check that a search with no hit shows its message under the
        // search box.
        com.ixtavan.ei.contact.ContactJobsTest.noHitShowsUnderTheBox(list);
    }

    @Test
    public void ownerRemovesAMemberPickedOnTheRemoveScreen() {
        Team team = team(ME);
        AdvancedTeamInfoActivity info = openInfo(team);
        info.findViewById(R.id.team_member_layout).performClick();
        AdvancedTeamMemberListActivity list = next(info, AdvancedTeamMemberListActivity.class);
        Waits.until(() -> position(list.advancedTeamMemberListPanel, THIRD) >= 0);

        // The title bar's right view opens a dialog offering remove and add.
        list.getRightView(list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.team_member_remove_tv).performClick();
        AdvancedTeamRemoveMemberActivity remove = next(list, AdvancedTeamRemoveMemberActivity.class);
        // Ticks two members, the third account's row and the peer's row, in that order.
        row(remove, "Zhou Yu").performClick();
        row(remove, "Chen Mo").performClick();
        // One second of looper time lets the strip of ticked avatars update.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        RecyclerView strip = remove.findViewById(R.id.contact_select_area_grid);
        assertEquals(2, strip.getChildCount());
        assertTrue("the strip shows both ticked avatars", strip.isShown() && strip.getChildAt(0).getHeight() > 0 && strip.getChildAt(1).getHeight() > 0);
        // a tap on Chen Mo's avatar unticks him, then Zhou Yu is unticked on his row: the list stays to tick again
        strip.getChildAt(1).findViewById(R.id.contact_select_area_image).performClick();
        assertEquals("确定(1)", ((TextView) remove.findViewById(R.id.right_button_tv)).getText().toString());
        row(remove, "Zhou Yu").performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("the member list is still shown", remove.findViewById(R.id.recyclerView).isShown());
        // The third member is unticked and ticked again, leaving only that member selected.
        row(remove, "Zhou Yu").performClick();
        // someone new writes and the app fetches his info: the tick stays on the row it acts on
        StandInIM.sendText("ei10005", ME, "hello");
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo("ei10005") != null);
        ShadowLooper.idleMainLooper();
        android.widget.ImageView box = row(remove, "Zhou Yu").findViewById(R.id.selectCheckBox);
        // After that refresh the tick must still be on the third member's row, not moved to
        // another row.
        assertEquals(R.drawable.message_contact_check_box_selected, shadowOf(box.getDrawable()).getCreatedFromResId());
        remove.findViewById(R.id.right_button_tv).performClick();
        confirm();

        // Only the third member is removed; the peer, unticked earlier, stays in the team.
        Waits.until(() -> !inTeam(team, THIRD));
        assertFalse(inTeam(team, THIRD));
        assertTrue(inTeam(team, PEER));
    }

    @Test
    public void ownerAddsThePeopleOfTheDepartmentsTickedOnThePickersDepartmentsPage() {
        Team team = team(ME);
        AdvancedTeamInfoActivity info = openInfo(team);
        info.findViewById(R.id.team_member_layout).performClick();
        AdvancedTeamMemberListActivity list = next(info, AdvancedTeamMemberListActivity.class);
        Waits.until(() -> position(list.advancedTeamMemberListPanel, THIRD) >= 0);

        list.getRightView(list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.team_member_add_tv).performClick();
        SelectContactHomeActivity picker = next(list, SelectContactHomeActivity.class);
        picker.findViewById(com.ixtavan.ei.contact.R.id.selectOrganization).performClick();
        SelectContactOrganizationActivity departments = next(picker, SelectContactOrganizationActivity.class);
        // Ticks two departments on the organization page through ContactJobsTest.tickBox.
        ContactJobsTest.tickBox(departments, "Design", "D12");
        ContactJobsTest.tickBox(departments, "Engineering", "D11");
        // OK on the Departments page: Han Mei, Wang Fang, Li Lei and Zhao Qiang join this team
        departments.findViewById(com.ixtavan.ei.contact.R.id.totalSelectCountTextView).performClick();
        // The four accounts of the two ticked departments.
        List<String> added = Arrays.asList("ei10004", "ei10005", "ei10006", "ei10007");
        java.util.ArrayList<View> title = new java.util.ArrayList<>();
        // findViewsWithText appends each match to the list; the team had 3 members and 4 join, so
        // the title must read 7.
        Waits.until(() -> { list.getTitleBarLayout().findViewsWithText(title, "群成员(7)", View.FIND_VIEWS_WITH_TEXT); return !title.isEmpty(); });
        assertTrue("the list's title counts the 7 members", !title.isEmpty() && added.stream().allMatch(a -> inTeam(team, a)));
        // Names come later than membership, so rows are waited for separately.
        Waits.until(() -> added.stream().allMatch(a -> position(list.advancedTeamMemberListPanel, a) >= 0));
        assertTrue("the list shows them once their names come", added.stream().allMatch(a -> position(list.advancedTeamMemberListPanel, a) >= 0));
    }

    @Test
    public void aPlainMemberMayNotRemoveAnyone() {
        // The peer owns this team, leaving the signed-in user a plain member.
        Team team = team(PEER);
        AdvancedTeamInfoActivity info = openInfo(team);
        info.findViewById(R.id.team_member_layout).performClick();
        AdvancedTeamMemberListActivity list = next(info, AdvancedTeamMemberListActivity.class);
        Waits.until(() -> position(list.advancedTeamMemberListPanel, THIRD) >= 0);

        // Calls onRemoveMember directly, skipping the UI that would hide the option, so that the
        // IM's own refusal is what gets tested.
        list.onRemoveMember(THIRD);
        confirm();
        ShadowLooper.idleMainLooper();
        // The member must still be in the team with its type unchanged.
        assertTrue("the IM refuses a plain member's removal", inTeam(team, THIRD));
        assertEquals(TeamMemberType.Normal, member(team, THIRD).getType());
    }

    @Test
    public void ownerMakesAMemberManagerAndTakesTheRoleBack() {
        Team team = team(ME);
        AdvancedTeamInfoActivity info = openInfo(team);
        info.findViewById(R.id.team_manager_layout).performClick();
        Intent toManager = shadowOf(info).getNextStartedActivity();
        // The controller is kept so the manager screen can be paused and resumed later, which
        // refreshes its tiles.
        ActivityController<AdvancedTeamManagerActivity> managerScreen = Robolectric.buildActivity(AdvancedTeamManagerActivity.class, toManager).setup();
        AdvancedTeamManagerActivity manager = managerScreen.get();

        manager.findViewById(R.id.team_manager_setting_admin_layout).performClick();
        AdvancedTeamAddManagerActivity add = next(manager, AdvancedTeamAddManagerActivity.class);
        row(add, "Chen Mo").performClick();
        add.findViewById(R.id.totalSelectCountTextView).performClick();
        Waits.until(() -> member(team, PEER).getType() == TeamMemberType.Manager);
        assertEquals(TeamMemberType.Manager, member(team, PEER).getType());

        // Pause and resume make the manager screen read the team's managers again.
        managerScreen.pause().resume();
        ViewGroup tiles = manager.findViewById(R.id.ll_teamManagerContainer);
        // his avatar, then the add and remove tiles
        assertEquals(View.VISIBLE, tiles.getVisibility());
        assertEquals(3, tiles.getChildCount());
        // The last tile is the remove tile, which opens AdvancedTeamManagerRemoveActivity.
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        AdvancedTeamManagerRemoveActivity remove = next(manager, AdvancedTeamManagerRemoveActivity.class);
        // Used only to wait until the manager list shows the peer's row.
        row(remove, R.id.rv_team_manager, R.id.tv_name, "Chen Mo");
        RecyclerView managers = remove.findViewById(R.id.rv_team_manager);
        // With one manager, the first child of the list is that manager's row.
        managers.getChildAt(0).findViewById(R.id.tv_remove_team_manager).performClick();
        Waits.until(() -> member(team, PEER).getType() == TeamMemberType.Normal);
        assertEquals(TeamMemberType.Normal, member(team, PEER).getType());
        managerScreen.pause().resume();
        // With no managers left, the tile container is hidden.
        assertEquals(View.GONE, tiles.getVisibility());
    }

    /** The option's mark shows beside its text, with the image the screen gives it. */
    private static boolean marked(TextView option, int iconId, int image) {
        android.widget.ImageView icon = ((View) option.getParent()).findViewById(iconId);
        int[] text = new int[2], mark = new int[2];
        option.getLocationInWindow(text);
        icon.getLocationInWindow(mark);
        int middle = mark[1] + icon.getHeight() / 2;
        return icon.isShown() && icon.getWidth() > 0 && middle > text[1] && middle < text[1] + option.getHeight()
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == image;
    }

    @Test
    public void ownerMutesAllOnTheMuteScreenWhoseOptionsReadWhatTheyDo() {
        Team team = team(ME);
        AdvancedTeamInfoActivity info = openInfo(team);
        info.findViewById(R.id.team_manager_layout).performClick();
        AdvancedTeamManagerActivity manager = next(info, AdvancedTeamManagerActivity.class);
        manager.findViewById(R.id.disable_send_msg_setting_layout).performClick();
        AdvancedTeamMuteActivity mute = next(manager, AdvancedTeamMuteActivity.class);
        // The looper is run so the screen's first marks are drawn before they are read.
        ShadowLooper.idleMainLooper();
        TextView off = mute.findViewById(R.id.tv_team_mute_close);
        TextView on = mute.findViewById(R.id.tv_team_mute_open);
        assertEquals(mute.getString(R.string.message_all_member_may_speak), off.getText().toString());
        assertEquals(mute.getString(R.string.message_all_mute_except_manager), on.getText().toString());
        // Before the change the may-speak option carries the selected image and the mute option
        // the empty check box.
        assertTrue("all may speak is the one on", marked(off, R.id.icon_close_mute, R.drawable.message_icon_selected));
        assertTrue(marked(on, R.id.icon_open_mute, R.drawable.message_contact_check_box_normal));

        // The mute option asks for confirmation, and the team only changes after confirm.
        on.performClick();
        confirm();
        Waits.until(() -> NIMClient.getService(TeamService.class).queryTeamBlock(team.getId()).isAllMute());
        // The looper is run again so the screen redraws its marks from the new team state.
        ShadowLooper.idleMainLooper();
        assertTrue("the mute is the one on now", marked(on, R.id.icon_open_mute, R.drawable.message_icon_selected));
        assertTrue(marked(off, R.id.icon_close_mute, R.drawable.message_contact_check_box_normal));
        assertTrue(mute.findViewById(R.id.tv_can_speak_tip).isShown());
        // Once everyone is muted, the can-speak list must show the signed-in user, who is the
        // owner.
        row(mute, R.id.rv_can_speak_list, R.id.groupShowNameTextView, "Lin Xiao");
    }

    @Test
    public void ownerTransfersTheTeamToAMember() {
        Team team = team(ME);
        AdvancedTeamInfoActivity info = openInfo(team);
        info.findViewById(R.id.team_manager_layout).performClick();
        AdvancedTeamManagerActivity manager = next(info, AdvancedTeamManagerActivity.class);
        manager.findViewById(R.id.transfer_creator_layout).performClick();
        TransferTeamActivity transfer = next(manager, TransferTeamActivity.class);

        // Picking the third member's row and confirming hands over ownership.
        row(transfer, "Zhou Yu").performClick();
        confirm();
        Waits.until(() -> member(team, THIRD).getType() == TeamMemberType.Owner);
        assertEquals(TeamMemberType.Owner, member(team, THIRD).getType());
        assertEquals(TeamMemberType.Normal, member(team, ME).getType());
        // The transfer screen finishes once the handover succeeds.
        assertTrue(transfer.isFinishing());

        // The member list is reopened from the info screen that stayed open during the transfer.
        info.findViewById(R.id.team_member_layout).performClick();
        AdvancedTeamMemberListActivity list = next(info, AdvancedTeamMemberListActivity.class);
        View owner = row(list, "Zhou Yu");
        assertEquals("the new owner is tagged", "群主", ((TextView) owner.findViewById(R.id.positionTextView)).getText().toString());
        // The former owner's row shows an empty position tag.
        assertEquals("", ((TextView) row(list, "Lin Xiao").findViewById(R.id.positionTextView)).getText().toString());
    }

    @Test
    public void typingAtInTheTeamChatPicksAMemberToMention() {
        Team team = team(PEER);
        TeamMessageActivity chat = openChat(team);
        EditText input = chat.findViewById(R.id.editTextMessage);
        // Typing "@" on its own makes the chat start the member picker for a result.
        input.setText("@");

        ShadowActivity.IntentForResult toPicker = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("typing @ opens the member picker", toPicker);
        AitContactSelectorActivity picker = Robolectric.buildActivity(AitContactSelectorActivity.class, toPicker.intent).setup().get();
        row(picker, "Zhou Yu").performClick();

        assertTrue(picker.isFinishing());
        // Sends the picker's result back, so the chat inserts the mention followed by a space.
        shadowOf(chat).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("@Zhou Yu ", input.getText().toString());
    }

    /** The add button of the robot's row. */
    private static TextView robotButton(Activity robots, String name) {
        // Climbs from the name to the list's direct child, the whole row, and takes its add button
        // from there.
        View row = row(robots, R.id.robotListView, R.id.tv_name, name);
        while (row.getParent() != robots.findViewById(R.id.robotListView)) row = (View) row.getParent();
        return row.findViewById(R.id.tv_operate_robot);
    }

    @Test
    public void ownerInvitesARobotAndItsDetailsOpenFromTheMemberList() {
        Team team = team(ME);
        AdvancedTeamInfoActivity info = openInfo(team);
        info.findViewById(R.id.team_robot_layout).performClick();
        AdvancedTeamRobotActivity robots = next(info, AdvancedTeamRobotActivity.class);
        View weather = row(robots, R.id.robotListView, R.id.tv_name, "Weather Bot");
        ((View) weather.getParent()).findViewById(R.id.tv_operate_robot).performClick();
        Waits.until(() -> inTeam(team, "robot_weather"));
        assertTrue(inTeam(team, "robot_weather"));
        // The button's text changes once the robot's account is in the team.
        Waits.until(() -> "已添加".contentEquals(robotButton(robots, "Weather Bot").getText()));
        assertEquals("the robot in the team shows as added", "已添加", robotButton(robots, "Weather Bot").getText().toString());
        ((EditText) robots.findViewById(R.id.searchEditText)).setText("Weather");
        RecyclerView found = robots.findViewById(R.id.robotListView);
        // A search for the first robot must narrow the list to one hit.
        Waits.until(() -> found.getAdapter().getItemCount() == 1);
        Waits.until(() -> "已添加".contentEquals(robotButton(robots, "Weather Bot").getText()));
        assertEquals("and in a search", "已添加", robotButton(robots, "Weather Bot").getText().toString());
        ((EditText) robots.findViewById(R.id.searchEditText)).setText("Build");
        robotButton(robots, "Build Bot").performClick();
        Waits.until(() -> "已添加".contentEquals(robotButton(robots, "Build Bot").getText()));
        // Adding from a search must keep the filtered list of one hit rather than reload the full
        // list.
        assertEquals("added from a search, the search's hits stay", 1, found.getAdapter().getItemCount());
        TeamMessageActivity chat = openChat(team);
        // Three notices: the team's creation plus one for each robot invited.
        Waits.until(() -> notices(chat).size() == 3);
        assertEquals("the chat's notices name the robots", Arrays.asList("Lin Xiao 邀请 Weather Bot 加入群聊", "Lin Xiao 邀请 Build Bot 加入群聊"),
                notices(chat).subList(1, 3));

        NimUIKit.getUserInfoProvider().getUserInfo("robot_weather");
        // The member list names the robot only once its info is known.
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo("robot_weather") != null);
        info.findViewById(R.id.team_member_layout).performClick();
        AdvancedTeamMemberListActivity list = next(info, AdvancedTeamMemberListActivity.class);
        row(list, "Weather Bot").performClick();
        RobotDetailsActivity details = next(list, RobotDetailsActivity.class);
        Waits.until(() -> "Weather Bot".contentEquals(((TextView) details.findViewById(R.id.tv_robot_name)).getText()));
        // The details screen shows the robot's name and description.
        assertEquals("Tells the weather of a city.", ((TextView) details.findViewById(R.id.tv_robot_description)).getText().toString());
    }

    @Test
    public void teamAudioCallInvitesTheMembersPickedForIt() {
        // Recording permission is granted in advance so the call action does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Team team = team(PEER);
        TeamMessageActivity chat = openChat(team);
        action(chat, R.string.input_panel_phone_call).performClick();
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult toSelect = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("a team call first picks its members", toSelect);
        // Cancelling first checks that the chat handles an empty cancel; the same request is then
        // answered for real.
        shadowOf(chat).receiveResult(toSelect.intent, Activity.RESULT_CANCELED, null); // backing out of the picker leaves the chat as it was
        SelectTeamMemberActivity select = Robolectric.buildActivity(SelectTeamMemberActivity.class, toSelect.intent).setup().get();
        row(select, "Zhou Yu").performClick();
        select.findViewById(R.id.totalSelectCountTextView).performClick();
        assertTrue(select.isFinishing());

        shadowOf(chat).receiveResult(toSelect.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Intent toCall = shadowOf(app).getNextStartedActivity();
        assertNotNull("the call screen opens", toCall);
        // Only the member picked is invited: the list holds the third account alone, and the call
        // is for this team's id.
        assertEquals(Arrays.asList(THIRD), toCall.getStringArrayListExtra("user_im_code_list"));
        assertEquals(team.getId(), toCall.getStringExtra("account"));
    }

    /** The read-count line of the shown message row that has one. */
    private static View receiptLine(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View line = list.getChildAt(i).findViewById(R.id.textViewAlreadyRead);
            if (line != null && line.getVisibility() == View.VISIBLE) return line;
        }
        return null;
    }

    /** The chat's plus-panel action titled with the given string. */
    private static View action(TeamMessageActivity chat, int titleId) {
        ViewGroup actions = chat.findViewById(R.id.actionsLayout);
        // The panel is opened only if it is hidden.
        if (!actions.isShown()) chat.findViewById(R.id.buttonMoreFuntionInText).performClick(); // "+" opens the panel
        String title = chat.getString(titleId);
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView t = actions.getChildAt(i).findViewById(R.id.textView);
            if (!title.contentEquals(t.getText())) continue;
            View action = actions.getChildAt(i);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // requestRectangleOnScreen with immediate set to true scrolls the action into view at
            // once, before its place on screen is measured.
            action.requestRectangleOnScreen(new android.graphics.Rect(0, 0, action.getWidth(), action.getHeight()), true);
            int[] at = new int[2];
            action.getLocationOnScreen(at);
            // The action's left and right edges must both lie within the root view's width.
            assertTrue("a finger reaches " + title, action.isShown() && at[0] >= 0 && at[0] + action.getWidth() <= action.getRootView().getWidth());
            return action;
        }
        throw new AssertionError("the plus panel holds " + title);
    }

    @Test
    public void ackMessageGoesOutFromThePlusPanelAndShowsWhoReadIt() {
        Team team = team(PEER);
        TeamMessageActivity chat = openChat(team);
        action(chat, R.string.input_panel_ack_msg).performClick();
        ShadowActivity.IntentForResult toWrite = shadowOf(chat).getNextStartedActivityForResult();
        SendAckMsgActivity write = Robolectric.buildActivity(SendAckMsgActivity.class, toWrite.intent).setup().get();
        ((EditText) write.findViewById(R.id.team_property_edit)).setText("Please read the plan");
        write.findViewById(R.id.team_property_save).performClick();
        // Sends the writing screen's result back to the chat, which then sends the ack message.
        shadowOf(chat).receiveResult(toWrite.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());

        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        List<IMMessage> shown = ((MsgAdapter) list.getOriginAdapter()).getData();
        // Waits until a message with this text has status success, then takes the first such
        // message.
        Waits.until(() -> shown.stream().anyMatch(m -> "Please read the plan".equals(m.getContent()) && m.getStatus() == MsgStatusEnum.success));
        IMMessage sent = shown.stream().filter(m -> "Please read the plan".equals(m.getContent())).findFirst().get();
        assertTrue("it asks for read receipts", sent.needMsgAck());

        // The third member acknowledges the message, which should make the read-count line appear.
        StandInIM.ackTeamMessage(THIRD, sent.getUuid());
        Waits.until(() -> receiptLine(list) != null);
        receiptLine(list).performClick();
        AckMsgInfoActivity info = Robolectric.buildActivity(AckMsgInfoActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        TabLayout tabs = info.findViewById(R.id.tabLayout);
        // Of the two members other than the sender, one has read and one has not, so both tabs end
        // in "(1)".
        Waits.until(() -> String.valueOf(tabs.getTabAt(0).getText()).endsWith("(1)"));
        assertEquals(info.getString(R.string.message_has_read) + "(1)", tabs.getTabAt(0).getText().toString());
        assertEquals(info.getString(R.string.message_no_read) + "(1)", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void aMemberRowShowsItsDeleteButtonOnlyWhenDraggedOpenAndItRemovesHim() {
        Team team = team(ME);
        AdvancedTeamInfoActivity info = openInfo(team);
        info.findViewById(R.id.team_member_layout).performClick();
        AdvancedTeamMemberListActivity list = next(info, AdvancedTeamMemberListActivity.class);
        View name = row(list, "Zhou Yu");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Climbs from the name to the list's direct child, the row whose first child is the swipe
        // menu.
        View swipe = name;
        while (swipe.getParent() != rows) swipe = (View) swipe.getParent();
        ViewGroup menu = (ViewGroup) ((ViewGroup) swipe).getChildAt(0);
        TextView word = (TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(0);
        assertEquals("删除", word.getText().toString());
        // The menu's position, left edge plus translation, starts at or beyond the row's right
        // edge, so it is off screen.
        assertTrue("the menu lies off the row until it is dragged", menu.getLeft() + menu.getTranslationX() >= swipe.getWidth());

        dragLeft(rows, swipe);
        float left = menu.getLeft() + menu.getTranslationX();
        // After the drag, the menu must start inside the row and end within its width, with one
        // pixel of slack.
        assertTrue("the dragged row shows its menu at its right edge: " + left, left < swipe.getWidth() && left + menu.getWidth() <= swipe.getWidth() + 1);
        // a tap where the button shows
        float x = left + menu.getWidth() / 2f, y = swipe.getTop() + swipe.getHeight() / 2f;
        // A down and an up 50 ms apart at the centre of the menu make a tap the RecyclerView
        // receives as a finger would send it.
        long t = android.os.SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        // The delete tap asks for confirmation, and removal only happens after confirm.
        confirm();
        Waits.until(() -> !inTeam(team, THIRD));
        assertFalse(inTeam(team, THIRD));
    }
}
