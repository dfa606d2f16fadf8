/*
 * Shows a team's settings and keeps them current while the screen is open. onCreate reads the team
 * id, builds the panel with an activity-scoped IMTabViewModel, fills it from the cached team and
 * the signed-in user's membership, then registers two observers. Team updates for this id go
 * through show, which refreshes the panel and the member count. Member changes in this team go
 * through showMe, which recomputes the user's owner or manager rights and team nick, and removal
 * of the team finishes the screen. onDestroy releases the panel, the switch subscriptions and both
 * observers.
 */
package com.netease.nim.uikit.business.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.message.IMTabViewModel;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.utils.InjectorUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.api.model.team.TeamMemberDataChangedObserver;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A team's settings screen: hosts AdvancedTeamInfoPanel (name, avatar, announcement, switches,
 * management, quit) and the member row that opens the member list; closed when the team goes away.
 */
@Route(path = "/message/advanced/team/info")
public class AdvancedTeamInfoActivity extends BaseActivity {

    /**
     * Key under which start passes the team id; onCreate reads it back.
     */
    private static final String EXTRA_ID = "EXTRA_ID";

    /** Subscriptions of the panel's switches, ended with the screen. */
    public final CompositeDisposable mDisposable = new CompositeDisposable();

    /**
     * Set once in onCreate; both observers compare incoming ids against it, so changes to other
     * teams are ignored.
     */
    private String teamId;
    private AdvancedTeamInfoPanel panel;

    /**
     * Receives team changes once registered in onCreate; show runs for each updated team whose id
     * matches.
     */
    private final TeamDataChangedObserver teamDataChangedObserver = new TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            for (Team team : teams) {
                if (team.getId().equals(teamId)) {
                    show(team);
                }
            }
        }

        @Override
        public void onRemoveTeam(Team team) {
            // Only this team's removal closes the screen; finish leads to onDestroy, which
            // unregisters both observers.
            if (team.getId().equals(teamId)) {
                finish();
            }
        }
    };

    /**
     * A change to any member of this team triggers showMe, not only a change to the signed-in
     * user; the return makes showMe run at most once per batch.
     */
    private final TeamMemberDataChangedObserver memberDataChangedObserver = new TeamMemberDataChangedObserver() {
        @Override
        public void onUpdateTeamMember(List<TeamMember> members) {
            for (TeamMember member : members) {
                if (member.getTid().equals(teamId)) {
                    showMe();
                    return;
                }
            }
        }

        @Override
        public void onRemoveTeamMember(List<TeamMember> members) {
            // Removals are handled like updates: showMe looks the user up again and leaves the
            // panel as it is when the user is no longer found.
            onUpdateTeamMember(members);
        }
    };

    public static void start(Context context, String teamId) {
        Intent intent = new Intent(context, AdvancedTeamInfoActivity.class);
        intent.putExtra(EXTRA_ID, teamId);
        context.startActivity(intent);
    }

    @Override
    public String getTitle(Context context) {
        return "聊天信息";
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_advanced_team_info_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamId = getIntent().getStringExtra(EXTRA_ID);
        // The view model is scoped to this activity through ViewModelProvider(this, ...), and the
        // factory comes from InjectorUtils.
        IMTabViewModel viewModel = new ViewModelProvider(this, InjectorUtils.INSTANCE.getIMTabViewModelFactory()).get(IMTabViewModel.class);
        panel = new AdvancedTeamInfoPanel(this, teamId, viewModel);
        // The member list opens for a result; its reply comes back through onActivityResult, which
        // passes it to the panel.
        findViewById(R.id.team_member_layout).setOnClickListener(v -> AdvancedTeamMemberListActivity.startActivityForResult(
                this, teamId, AdvancedTeamMemberListActivity.REQUEST_CODE_MEMBER_LIST));
        // The cached team may be null, for example before it is loaded; the panel and count then
        // wait for onUpdateTeams.
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team != null) {
            show(team);
        }
        // showMe runs even without a cached team because it reads the member record, not the team.
        showMe();
        // true registers the observer; onDestroy passes false with the same instance to unregister
        // it.
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, true);
        NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(memberDataChangedObserver, true);
    }

    private void show(Team team) {
        // A team with 12 members shows "12人" in the member row.
        panel.updateTeam(team);
        ((TextView) findViewById(R.id.team_member_count)).setText(team.getMemberCount() + "人");
    }

    /** The rows this user may use follow their role in the team. */
    private void showMe() {
        // Looks up the signed-in account in this team's cached members.
        TeamMember me = NimUIKit.getTeamProvider().getTeamMember(teamId, NimUIKit.getAccount());
        if (me == null) {
            return;
        }
        // An Owner gets (true, false), a Manager gets (false, true), and any other role gets
        // (false, false).
        panel.setAdminOrManager(me.getType() == TeamMemberType.Owner, me.getType() == TeamMemberType.Manager);
        panel.setTeamNick(me.getTeamNick());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        panel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        panel.onDestroy();
        // clear disposes every subscription the panel added, so none can update views after the
        // screen is gone.
        mDisposable.clear();
        // Without unregistering, the observable would keep calling into this destroyed activity.
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, false);
        NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(memberDataChangedObserver, false);
    }
}
