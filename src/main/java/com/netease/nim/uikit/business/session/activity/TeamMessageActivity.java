/*
 * Chat screen for a team session that keeps its fragment's team current. It registers a
 * team-change observer after the base onCreate has built the fragment, and pushes updated teams
 * that match the session to the fragment. It finishes when that team is removed and unregisters in
 * onDestroy. getTeam loads the team from the team provider on first use and caches it.
 */
package com.netease.nim.uikit.business.session.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.fragment.TeamMessageFragment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/**
 * A team chat; it closes when the team is dismissed or the user leaves it.
 */
@Route(path = "/message/team/chat")
public class TeamMessageActivity extends BaseMessageActivity {

    private Team team;
    private TeamMessageFragment fragment;

    /**
     * Relies on fragment being set: registration happens only after super.onCreate has called
     * fragment().
     */
    private final TeamDataChangedObserver teamDataChangedObserver = new TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            // Only the team whose id equals sessionId is taken; the cached field is replaced, so
            // getTeam returns the update.
            for (Team t : teams) {
                if (t.getId().equals(sessionId)) {
                    team = t;
                    fragment.setTeam(t);
                }
            }
        }

        @Override
        public void onRemoveTeam(Team removed) {
            if (removed != null && removed.getId().equals(sessionId)) {
                finish();
            }
        }
    };

    /** The team of this chat. */
    public Team getTeam() {
        // Loaded once from the provider; if the provider has none, the field stays null and the
        // next call tries again.
        if (team == null) {
            team = NimUIKit.getTeamProvider().getTeamById(sessionId);
        }
        return team;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getTeam fills the team field, which is then passed to the fragment.
        if (getTeam() != null) {
            fragment.setTeam(team);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, false);
    }

    @Override
    protected MessageFragment fragment() {
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.Team);
        fragment = new TeamMessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_message_activity;
    }

    @Override
    protected boolean enableSensor() {
        return true;
    }
}
