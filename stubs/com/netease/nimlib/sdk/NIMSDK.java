// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.team.TeamService;

public final class NIMSDK {
    private NIMSDK() {}

    public static TeamService getTeamService() { return NIMClient.getService(TeamService.class); }

    public static MsgService getMsgService() { return NIMClient.getService(MsgService.class); }
}
