package com.netease.nim.uikit.business.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/**
 * A team's settings screen: the team's name and member count, closed when the team goes away.
 */
@Route(path = "/message/advanced/team/info")
public class AdvancedTeamInfoActivity extends BaseActivity {

    private static final String EXTRA_ID = "EXTRA_ID";

    private String teamId;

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
            if (team.getId().equals(teamId)) {
                finish();
            }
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
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team != null) {
            show(team);
        }
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, true);
    }

    private void show(Team team) {
        ((TextView) findViewById(R.id.teamName)).setText(team.getName() + "(" + team.getMemberCount() + ")");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, false);
    }
}
