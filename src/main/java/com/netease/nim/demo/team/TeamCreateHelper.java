package com.netease.nim.demo.team;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a team chat with picked members, named after its first members, and opens it.
 */
public class TeamCreateHelper {

    /** Most members a new team may start with (the creator not counted). */
    public static final int CREATE_TEAM_MEMBER_MAX_COUNT = 200;

    private static final int NAME_MEMBER_COUNT = 3;

    /**
     * Creates the team; on success the listener gets it, or, without a listener, its chat opens.
     * On failure the listener gets the error code, or a toast shows it.
     */
    public static void createAdvancedTeam(final Context context, List<String> memberAccounts, final CreateTeamChatListener listener) {
        List<String> members = new ArrayList<>();
        String me = NimUIKit.getAccount();
        for (String account : memberAccounts) {
            if (!TextUtils.isEmpty(account) && !account.equals(me) && !members.contains(account)) {
                members.add(account);
            }
        }
        // the team is named after its first members: their infos are fetched first
        List<String> named = new ArrayList<>(members.subList(0, Math.min(NAME_MEMBER_COUNT, members.size())));
        named.add(me);
        NimUIKit.getUserInfoProvider().getUserInfoAsync(named, (success, infos, code) -> create(context, me, members, listener));
    }

    private static void create(final Context context, String me, List<String> members, final CreateTeamChatListener listener) {
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, teamName(me, members));
        NIMClient.getService(TeamService.class).createTeam(fields, null, members).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                if (listener != null) {
                    listener.success(team);
                } else {
                    SessionHelper.startTeamSession(context, team.getId());
                }
            }

            @Override
            public void onFailed(int code) {
                if (listener != null) {
                    listener.fail(String.valueOf(code));
                } else {
                    Toast.makeText(context, "创建群聊失败 " + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (listener != null) {
                    listener.fail(exception.getMessage());
                } else {
                    Toast.makeText(context, "创建群聊失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static String teamName(String me, List<String> members) {
        StringBuilder name = new StringBuilder(UserInfoHelper.getUserRealName(me));
        for (int i = 0; i < Math.min(NAME_MEMBER_COUNT, members.size()); i++) {
            name.append("、").append(UserInfoHelper.getUserRealName(members.get(i)));
        }
        return name.toString();
    }
}
