package com.netease.nim.uikit.api.model.superteam;

import com.netease.nimlib.sdk.superteam.SuperTeam;

/**
 * Super teams (large teams) by id.
 */
public interface ISuperTeamProvider {
    SuperTeam getTeamById(String teamId);
}
