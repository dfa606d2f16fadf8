/*
 * Answers team and member queries from the IM's TeamService, mostly with blocking calls, and keeps
 * its own member list per team. A successful fetchTeamMemberList fills that cache;
 * getTeamMemberList reads it and starts a fetch when it finds nothing; onMembersUpdated and
 * onMembersRemoved patch only teams already cached. The cache methods are synchronized on the
 * provider and work on copies, so a caller's list never changes under it.
 */
package com.netease.nim.uikit.impl.provider;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.team.ITeamProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Teams and members from the IM's team service.
 */
public class DefaultTeamProvider implements ITeamProvider {

    private TeamService service() {
        return NIMClient.getService(TeamService.class);
    }

    @Override
    public Team getTeamById(String teamId) {
        // A null id gives null without asking the service.
        return teamId == null ? null : service().queryTeamBlock(teamId);
    }

    @Override
    public void fetchTeamById(String teamId, final SimpleCallback<Team> callback) {
        service().queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team result, Throwable exception) {
                if (callback != null) {
                    // Success means RES_SUCCESS only; the raw code is passed on, and so is the
                    // result, even on failure.
                    callback.onResult(code == ResponseCode.RES_SUCCESS, result, code);
                }
            }
        });
    }

    @Override
    public List<Team> getAllTeams() {
        List<Team> teams = service().queryTeamListBlock();
        // A null answer from the service becomes a new empty list.
        return teams == null ? new ArrayList<>() : teams;
    }

    /** The members fetched last for this team; an empty list starts a fetch. */
    @Override
    public List<TeamMember> getTeamMemberList(String teamId) {
        List<TeamMember> members = cachedMembers(teamId);
        // The fetch answers later, so this call still returns the empty list; the next call after
        // a successful fetch sees the members.
        if (members.isEmpty() && teamId != null) {
            fetchTeamMemberList(teamId, null);
        }
        return members;
    }

    private final Map<String, List<TeamMember>> memberCache = new HashMap<>();

    private synchronized List<TeamMember> cachedMembers(String teamId) {
        List<TeamMember> list = memberCache.get(teamId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Members changed in the IM: the cached list of their team follows. */
    public synchronized void onMembersUpdated(List<TeamMember> members) {
        for (TeamMember m : members) {
            List<TeamMember> list = memberCache.get(m.getTid());
            // Teams never fetched are skipped; their first fetch loads the whole list.
            if (list == null) {
                continue;
            }
            // Walks backwards so a removal doesn't skip the next entry; every entry of the account
            // goes, then the new one is added at the end, so the member moves to the end of the
            // list.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getAccount().equals(m.getAccount())) {
                    list.remove(i);
                }
            }
            list.add(m);
        }
    }

    public synchronized void onMembersRemoved(List<TeamMember> members) {
        for (TeamMember m : members) {
            List<TeamMember> list = memberCache.get(m.getTid());
            if (list == null) {
                continue;
            }
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getAccount().equals(m.getAccount())) {
                    list.remove(i);
                }
            }
        }
    }

    /**
     * Stores a copy, so later changes to the service's list don't reach the cache.
     */
    private synchronized void putMembers(String teamId, List<TeamMember> members) {
        memberCache.put(teamId, new ArrayList<>(members));
    }

    @Override
    public void fetchTeamMemberList(final String teamId, final SimpleCallback<List<TeamMember>> callback) {
        service().queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> result, Throwable exception) {
                // A failed fetch, or one with a null result, leaves the cached list as it was.
                boolean success = code == ResponseCode.RES_SUCCESS && result != null;
                if (success) {
                    putMembers(teamId, result);
                }
                if (callback != null) {
                    callback.onResult(success, result, code);
                }
            }
        });
    }

    @Override
    public TeamMember getTeamMember(String teamId, String account) {
        if (teamId == null || account == null) {
            return null;
        }
        // Asks the service directly; memberCache is not read here.
        return service().queryTeamMemberBlock(teamId, account);
    }
}
