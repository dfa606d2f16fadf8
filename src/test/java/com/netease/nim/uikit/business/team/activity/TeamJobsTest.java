package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.CurrentUserInfo;
import com.ixtavan.ei.message.IMLoginServiceImpl;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StandInIM;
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

/** Issue 5 job 3: team management, each job from the team chat's info screen, on the IM and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    private static final String ME = "ei10001";
    private static final String PEER = "ei10002";
    private static final String THIRD = "ei10003";

    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        StandInIM.reset();
        CurrentUserInfo user = new CurrentUserInfo();
        user.setImCode(ME);
        user.setName("Lin Xiao");
        AuthManager.getInstance().login("token-" + ME, user);
        new IMLoginServiceImpl().startIMLogin(app);
        Waits.until(() -> ME.equals(StandInIM.loggedInAccount()));
    }

    /** A team with the three of us; its members' infos come in as the chat loads them. */
    private Team team(String owner) {
        Team team = StandInIM.createTeam(owner, "Design", Arrays.asList(ME, PEER, THIRD));
        ShadowLooper.idleMainLooper();
        List<String> all = Arrays.asList(ME, PEER, THIRD);
        NimUIKit.getUserInfoProvider().getUserInfo(all);
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo(all).size() == 3);
        return team;
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " is opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private AdvancedTeamInfoActivity openInfo(Team team) {
        SessionHelper.startTeamSession(app, team.getId());
        Intent intent = shadowOf(app).getNextStartedActivity();
        TeamMessageActivity chat = Robolectric.buildActivity(TeamMessageActivity.class, intent).setup().get();
        chat.findViewById(R.id.moreImageView).performClick();
        return next(chat, AdvancedTeamInfoActivity.class);
    }

    private static TeamMember member(Team team, String account) {
        return NIMClient.getService(TeamService.class).queryTeamMemberBlock(team.getId(), account);
    }

    private static boolean inTeam(Team team, String account) {
        TeamMember m = member(team, account);
        return m != null && m.isInTeam();
    }

    private static int position(AdvancedTeamMemberListPanel panel, String account) {
        for (int i = 0; i < panel.dataSource.size(); i++) {
            TeamMemberListAdapter.TeamMemberItem item = panel.dataSource.get(i);
            if (item.getUserInfo() != null && account.equals(item.getUserInfo().getAccount())) return i;
        }
        return -1;
    }

    /** The tappable row showing a member's name on a member list screen, once the list holds it. */
    private static View row(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View[] found = new View[1];
        Waits.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(R.id.groupShowNameTextView);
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
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a confirmation is asked", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void infoScreenShowsTheTeamAndTheOwnerRenamesIt() {
        Team team = team(ME);
        AdvancedTeamInfoActivity info = openInfo(team);
        TextView name = info.findViewById(R.id.teamName);
        assertEquals("Design", name.getText().toString());

        info.findViewById(R.id.teamNameLayout).performClick();
        TeamPropertySettingActivity setting = next(info, TeamPropertySettingActivity.class);
        ((EditText) setting.findViewById(R.id.team_property_edit)).setText("Design Crew");
        setting.findViewById(R.id.team_property_save).performClick();

        Waits.until(() -> "Design Crew".equals(name.getText().toString()));
        assertEquals("Design Crew", NIMClient.getService(TeamService.class).queryTeamBlock(team.getId()).getName());
        assertEquals("Design Crew", name.getText().toString());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void memberListFromTheInfoScreenShowsEveryMemberUnderItsLetter() {
        Team team = team(PEER);
        AdvancedTeamInfoActivity info = openInfo(team);
        info.findViewById(R.id.team_member_layout).performClick();
        AdvancedTeamMemberListActivity list = next(info, AdvancedTeamMemberListActivity.class);

        AdvancedTeamMemberListPanel panel = list.advancedTeamMemberListPanel;
        Waits.until(() -> position(panel, THIRD) >= 0);
        assertEquals("*", panel.dataSource.get(position(panel, PEER)).getStartChar());
        assertEquals("owner", panel.dataSource.get(position(panel, PEER)).getDesc());
        assertEquals("Z", panel.dataSource.get(position(panel, THIRD)).getStartChar());
        assertEquals("L", panel.dataSource.get(position(panel, ME)).getStartChar());
    }

    @Test
    public void ownerRemovesAMemberPickedOnTheRemoveScreen() {
        Team team = team(ME);
        AdvancedTeamInfoActivity info = openInfo(team);
        info.findViewById(R.id.team_member_layout).performClick();
        AdvancedTeamMemberListActivity list = next(info, AdvancedTeamMemberListActivity.class);
        Waits.until(() -> position(list.advancedTeamMemberListPanel, THIRD) >= 0);

        list.getRightView(list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.team_member_remove_tv).performClick();
        AdvancedTeamRemoveMemberActivity remove = next(list, AdvancedTeamRemoveMemberActivity.class);
        row(remove, "Zhou Yu").performClick();
        remove.findViewById(R.id.right_button_tv).performClick();
        confirm();

        Waits.until(() -> !inTeam(team, THIRD));
        assertFalse(inTeam(team, THIRD));
        assertTrue(inTeam(team, PEER));
    }

    @Test
    public void aPlainMemberMayNotRemoveAnyone() {
        Team team = team(PEER);
        AdvancedTeamInfoActivity info = openInfo(team);
        info.findViewById(R.id.team_member_layout).performClick();
        AdvancedTeamMemberListActivity list = next(info, AdvancedTeamMemberListActivity.class);
        Waits.until(() -> position(list.advancedTeamMemberListPanel, THIRD) >= 0);

        list.onRemoveMember(THIRD);
        confirm();
        ShadowLooper.idleMainLooper();
        assertTrue("the IM refuses a plain member's removal", inTeam(team, THIRD));
        assertEquals(TeamMemberType.Normal, member(team, THIRD).getType());
    }
}
