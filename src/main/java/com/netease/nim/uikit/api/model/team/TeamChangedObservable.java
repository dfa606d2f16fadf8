/*
 * Keeps two observer lists, one for team changes and one for member changes, both guarded by the
 * instance lock. Registering adds an observer once and ignores null. Each notify copies the
 * current list under the lock and posts one main-thread task that calls every observer in that
 * copy with the same argument. Observers registered or removed after a notify therefore do not
 * change that delivery.
 */
package com.netease.nim.uikit.api.model.team;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the team and team member observers and tells them of changes on the main thread.
 */
public class TeamChangedObservable {
    private final List<TeamDataChangedObserver> teamObservers = new ArrayList<>();
    private final List<TeamMemberDataChangedObserver> memberObservers = new ArrayList<>();
    /**
     * Main-looper handler, so observers run on the UI thread whatever thread calls notify.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public synchronized void registerTeamDataChangedObserver(TeamDataChangedObserver o, boolean register) {
        if (o == null) {
            return;
        }
        if (register) {
            // The contains check keeps each observer once, so it is called once per notify.
            if (!teamObservers.contains(o)) {
                teamObservers.add(o);
            }
        } else {
            // Removing an observer that was never registered leaves the list unchanged.
            teamObservers.remove(o);
        }
    }

    public synchronized void registerTeamMemberDataChangedObserver(TeamMemberDataChangedObserver o, boolean register) {
        if (o == null) {
            return;
        }
        if (register) {
            if (!memberObservers.contains(o)) {
                memberObservers.add(o);
            }
        } else {
            memberObservers.remove(o);
        }
    }

    public synchronized void notifyTeamDataUpdate(final List<Team> teams) {
        // Copied while locked because the posted task runs later, outside the lock, while
        // registrations may change the list.
        final List<TeamDataChangedObserver> copy = new ArrayList<>(teamObservers);
        uiHandler.post(() -> {
            for (TeamDataChangedObserver o : copy) {
                o.onUpdateTeams(teams);
            }
        });
    }

    public synchronized void notifyTeamDataRemove(final Team team) {
        final List<TeamDataChangedObserver> copy = new ArrayList<>(teamObservers);
        uiHandler.post(() -> {
            for (TeamDataChangedObserver o : copy) {
                o.onRemoveTeam(team);
            }
        });
    }

    public synchronized void notifyTeamMemberDataUpdate(final List<TeamMember> members) {
        final List<TeamMemberDataChangedObserver> copy = new ArrayList<>(memberObservers);
        uiHandler.post(() -> {
            for (TeamMemberDataChangedObserver o : copy) {
                o.onUpdateTeamMember(members);
            }
        });
    }

    public synchronized void notifyTeamMemberRemove(final List<TeamMember> members) {
        final List<TeamMemberDataChangedObserver> copy = new ArrayList<>(memberObservers);
        uiHandler.post(() -> {
            for (TeamMemberDataChangedObserver o : copy) {
                o.onRemoveTeamMember(members);
            }
        });
    }
}
