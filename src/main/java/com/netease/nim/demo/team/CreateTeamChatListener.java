/*
 * Callback for creating a team chat: success receives the Team, fail an error type.
 */
package com.netease.nim.demo.team;

import com.netease.nimlib.sdk.team.model.Team;

public interface CreateTeamChatListener {
    void success(Team team);
    void fail(String errorType);
}
